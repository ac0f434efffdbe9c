/*
 * Lets the user choose maintenance members from a server list and hands the choice back through an
 * event. The caller passes the ids already chosen and the EventTag to post under, and fetchData
 * loads the members for the current user, marking those whose ids appear in userids. Each row tap
 * toggles one member and rebuilds userids from the checked flags, so the two stay in step across
 * reloads. The confirm button gathers the checked items, posts them in a MyEvent tagged with
 * eventTag, and pops this screen. Loading more is switched off, so pull-to-refresh only repeats
 * fetchData.
 */
package com.dalrozo.propertymanagement.fragment.work;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.core.EventTag;
import com.dalrozo.propertymanagement.core.MyEvent;
import com.dalrozo.propertymanagement.fragment.RecycleFragmentWithTitle;
import com.dalrozo.propertymanagement.model.UserModel;
import com.dalrozo.propertymanagement.network.MyDisposableSubscriber;
import com.dalrozo.propertymanagement.network.WorkApi;
import com.dalrozo.propertymanagement.network.result.BaseResult;
import com.dalrozo.propertymanagement.network.result.work.GetWbUserListResult;

import java.util.ArrayList;
import java.util.List;

public class ChangeMaintanceMemberFragment extends RecycleFragmentWithTitle {
    private static final String USERIDS = "USERIDS";
    private static final String EVENTTAG = "EVENTTAG";
    /**
     * Ids of the selected members. This list is filled from the arguments and is then rebuilt in
     * place on every row toggle.
     */
    private ArrayList<String> userids;
    private List<GetWbUserListResult.WbUserItem> wbUserList = new ArrayList<>();
    private MemberAdapter adapter;
    /**
     * Tag for the result event, so the screen that opened this one can tell its reply apart from
     * other events.
     */
    private EventTag eventTag;

    public static ChangeMaintanceMemberFragment newInstance(ArrayList<String> userids, EventTag eventTag) {
        Bundle args = new Bundle();
        args.putSerializable(USERIDS, userids);
        args.putSerializable(EVENTTAG, eventTag);
        ChangeMaintanceMemberFragment fragment = new ChangeMaintanceMemberFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        userids = getArguments().getStringArrayList(USERIDS);
        eventTag = (EventTag) getArguments().getSerializable(EVENTTAG);

        setPopOrFinish();
        setTitleStr("选择维保人员");

        // tvRight, swipeTarget and swipeToLoadLayout come from RecycleFragmentWithTitle. Here the
        // right title text acts as the confirm button.
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setText("确认");
        tvRight.setTextColor(getHostActivity().getResources().getColor(R.color.white));
        swipeTarget.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        adapter = new MemberAdapter();
        swipeTarget.setAdapter(adapter);
        swipeToLoadLayout.setLoadMoreEnabled(false);
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Collects the checked WbUserItem objects themselves, not just their ids. The
                // receiver of eventTag gets an ArrayList of items in server order.
                ArrayList<GetWbUserListResult.WbUserItem> temp = new ArrayList<>();
                for (GetWbUserListResult.WbUserItem item : wbUserList) {
                    if (item.checked) {
                        temp.add(item);
                    }
                }

                MyEvent event = new MyEvent(eventTag);
                event.setObject(temp);
                postEvent(event);
                pop();
            }
        });
        // Initial load through the same path as pull-to-refresh.
        onRefresh();
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    public void onRefresh() {
        fetchData();
    }

    private void fetchData() {
        // Members are requested for the logged-in user's id from UserModel.
        addToList(WorkApi.GetWbUserList(UserModel.getInstance().getUserId()).subscribeWith(new MyDisposableSubscriber<GetWbUserListResult>(getDialogController()) {
            @Override
            public void onServerFail(BaseResult baseResult) {
                stopRefresh();
                toast(baseResult.des);
                // On a server failure, the list is left as it was and swipeTarget shows its error
                // state.
                swipeTarget.showError();
            }

            @Override
            public void onSuccess(GetWbUserListResult getWbUserListResult) {
                stopRefresh();
                // On a null result or null list, the previous rows stay and no checks are
                // reapplied. checkEmpty still runs on whatever the list holds.
                if (getWbUserListResult != null && getWbUserListResult.wbUserList != null) {
                    wbUserList.clear();
                    wbUserList.addAll(getWbUserListResult.wbUserList);
                    // Marks each fetched member whose UserID appears in userids. For example, with
                    // fetched ids A, B, C and userids [C, A], A and C are checked. Because row
                    // taps keep userids current, a refresh keeps the selection made so far.
                    for (GetWbUserListResult.WbUserItem item : wbUserList) {
                        for (String userid : userids) {
                            if (item.UserID.equals(userid)) {
                                item.checked = true;
                            }
                        }
                    }
                    adapter.notifyDataSetChanged();
                }
                checkEmpty(wbUserList, swipeTarget);
            }
        }));
    }

    class MemberAdapter extends RecyclerView.Adapter<ProjectVH> {
        @Override
        public ProjectVH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ProjectVH(LayoutInflater.from(getHostActivity()).inflate(R.layout.adapter_projects, parent, false));
        }

        @Override
        public void onBindViewHolder(ProjectVH holder, int position) {
            // Reads the item at the holder's current adapter position, which the click listener
            // captures as item.
            final GetWbUserListResult.WbUserItem item = wbUserList.get(holder.getAdapterPosition());
            holder.tvProjectName.setText(item.UserName);
            holder.iv_checked.setImageResource(item.checked ? R.drawable.project_checked : R.drawable.rboff);
            holder.project.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // the current user always stays selected
                    if (!item.UserID.equals(UserModel.getInstance().getUserId())) {
                        item.checked = !item.checked;
                        // Rebuilds userids from every checked item rather than adding or removing
                        // one id, so the list follows server order and holds no duplicates.
                        userids.clear();
                        for (GetWbUserListResult.WbUserItem temp : wbUserList) {
                            if (temp.checked) {
                                userids.add(temp.UserID);
                            }
                        }
                    }
                    // Redraws every row, including when a tap on the current user changed nothing.
                    MemberAdapter.this.notifyDataSetChanged();
                }
            });


        }


        @Override
        public int getItemCount() {
            return wbUserList.size();
        }
    }

    /**
     * Row holder for adapter_projects. project is the tappable row, and iv_checked shows the
     * checked or unchecked drawable.
     */
    class ProjectVH extends RecyclerView.ViewHolder {
        private LinearLayout project;
        private TextView tvProjectName;
        private ImageView iv_checked;

        public ProjectVH(View view) {
            super(view);
            project = (LinearLayout) view.findViewById(R.id.project);
            tvProjectName = (TextView) view.findViewById(R.id.tv_project_name);
            iv_checked = (ImageView) view.findViewById(R.id.iv_checked);
        }
    }


}
