/*
 * Shows one list of users, and which list depends on the position argument: position 0 loads the
 * GetWbyNoLift user list, and any other position loads GetWbyForYz for the ProjectInfo's YzGuid.
 * newInstance puts both values into the arguments. onViewCreated reads them back, sets up the
 * RecyclerView and runs the first fetchData, and later MemberLiftsChanged events repeat that
 * fetch. Each successful response replaces the contents of userItems, which PersonAdapter reads
 * directly. The same mPostion also decides, for every row, whether the allot button or the lift
 * count is shown and which screen a tap opens.
 */
package com.dalrozo.propertymanagement.fragment.membermanager;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.core.FragmentHolderActivity;
import com.dalrozo.propertymanagement.core.MyEvent;
import com.dalrozo.propertymanagement.fragment.RecycleFragment;
import com.dalrozo.propertymanagement.network.MemberManagerApi;
import com.dalrozo.propertymanagement.network.MyDisposableSubscriber;
import com.dalrozo.propertymanagement.network.result.BaseResult;
import com.dalrozo.propertymanagement.network.result.membermanager.GetWbyForYzResult;
import com.dalrozo.propertymanagement.network.result.membermanager.GetWbyNoLiftResult;
import com.dalrozo.propertymanagement.network.result.membermanager.UserItem;
import com.dalrozo.propertymanagement.network.result.project.ProjectInfo;

import java.util.ArrayList;
import java.util.List;

/***
 *部分归属&&未归属
 */

public class ManagerPartFragment extends RecycleFragment {
    /**
     * Bundle keys shared by newInstance and onViewCreated; the two must match for the arguments to
     * be read back.
     */
    private static final String PROJECTINFO = "ProjectInfo";
    private static final String POSTION = "postion";
    /**
     * 0 selects the GetWbyNoLift list and any other value the GetWbyForYz list; it is read once in
     * onViewCreated and then fixed for this fragment.
     */
    private int mPostion;
    /**
     * Backing list shared by fetchData and PersonAdapter; it is cleared and refilled in place, so
     * the adapter keeps reading the same list object.
     */
    private List<UserItem> userItems = new ArrayList<>();
    private PersonAdapter adapter;
    /**
     * Only read in the non-zero branch of fetchData, where its YzGuid is sent with the request.
     */
    private ProjectInfo info;

    /**
     * Puts the values in the arguments Bundle rather than in fields, so they are still there when
     * the system re-creates the fragment.
     */
    public static ManagerPartFragment newInstance(int postion, ProjectInfo info) {
        Bundle args = new Bundle();
        args.putInt(POSTION, postion);
        args.putSerializable(PROJECTINFO, info);
        ManagerPartFragment fragment = new ManagerPartFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setSwipeBackEnable(false);
        mPostion = getArguments().getInt(POSTION);
        info = (ProjectInfo) getArguments().getSerializable(PROJECTINFO);
        swipeTarget.setNestedScrollingEnabled(false);
        swipeTarget.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        adapter = new PersonAdapter();
        swipeTarget.setAdapter(adapter);
        // Both swipe gestures are turned off, so the layout does not reach the empty onRefresh and
        // onLoadMore below; reloading happens only through fetchData.
        swipeToLoadLayout.setLoadMoreEnabled(false);
        swipeToLoadLayout.setRefreshEnabled(false);
        fetchData();
    }

    /**
     * Empty because refresh is switched off in onViewCreated.
     */
    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }

    /**
     * Reloads the list when a MemberLiftsChanged event is delivered; the superclass still sees
     * every event first.
     */
    @Override
    public void onMainThreadEvent(MyEvent noEvent) {
        super.onMainThreadEvent(noEvent);
        switch (noEvent.getTag()) {
            case MemberLiftsChanged:
                fetchData();
                break;
        }
    }
    /**
     * Chooses the endpoint by mPostion. For example, newInstance(0, info) calls GetWbyNoLift and
     * reads userList, while newInstance(1, info) calls GetWbyForYz(info.getYzGuid()) and reads
     * wbUserList. Both branches end with checkEmpty on the same userItems list.
     */
    private void fetchData(){
        if (mPostion == 0) {
            addToList(MemberManagerApi.GetWbyNoLift().subscribeWith(new MyDisposableSubscriber<GetWbyNoLiftResult>(getDialogController()) {
                @Override
                public void onServerFail(BaseResult baseResult) {
                    toast(baseResult.des);
                    swipeTarget.showError();
                }

                @Override
                public void onSuccess(GetWbyNoLiftResult getWbyNoLiftResult) {
                    // Cleared before the null check, so a null result or a null list gives an
                    // empty list, which checkEmpty then reports, instead of stale rows.
                    userItems.clear();
                    if (getWbyNoLiftResult != null && getWbyNoLiftResult.userList != null) {
                        userItems.addAll(getWbyNoLiftResult.userList);
                    }
                    adapter.notifyDataSetChanged();
                    checkEmpty(userItems, swipeTarget);
                }
            }));


        } else {
            addToList(MemberManagerApi.GetWbyForYz(info.getYzGuid()).subscribeWith(new MyDisposableSubscriber<GetWbyForYzResult>(getDialogController()) {
                @Override
                public void onServerFail(BaseResult baseResult) {
                    toast(baseResult.des);
                    swipeTarget.showError();
                }

                @Override
                public void onSuccess(GetWbyForYzResult getWbyNoLiftResult) {
                    // Same clear-then-fill order as the first branch, reading wbUserList instead
                    // of userList.
                    userItems.clear();
                    if (getWbyNoLiftResult != null && getWbyNoLiftResult.wbUserList != null) {
                        userItems.addAll(getWbyNoLiftResult.wbUserList);
                    }
                    adapter.notifyDataSetChanged();
                    checkEmpty(userItems, swipeTarget);
                }
            }));
        }

    }

    /**
     * Holds the views of one adapter_person_manage row; being static, it keeps no reference to the
     * fragment.
     */
    static class PersonHolder extends RecyclerView.ViewHolder {

        LinearLayout ll;
        TextView tvName;
        TextView tvPhone;
        TextView tvAllot;
        TextView tvLiftCount;

        public PersonHolder(View view) {
            super(view);
            ll = (LinearLayout) view.findViewById(R.id.adapter_person_manage_ll);
            tvName = (TextView) view.findViewById(R.id.adapter_person_manage_tv_name);
            tvPhone = (TextView) view.findViewById(R.id.adapter_person_manage_tv_phone);
            tvAllot = (TextView) view.findViewById(R.id.adapter_person_manage_tv_allot);
            tvLiftCount = (TextView) view.findViewById(R.id.tv_lift_count);
        }
    }

    /**
     * Not static, so it can read userItems, mPostion and getHostActivity from the enclosing
     * fragment.
     */
    class PersonAdapter extends RecyclerView.Adapter<PersonHolder> {

        @Override
        public PersonHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PersonHolder(LayoutInflater.from(getHostActivity()).inflate(R.layout.adapter_person_manage, parent, false));
        }

        @Override
        public void onBindViewHolder(PersonHolder holder, int position) {
            final UserItem bean = userItems.get(position);
            holder.tvName.setText(bean.UserName);
            holder.tvPhone.setText("(" + bean.LoginID + ")");
            // Every row in one fragment takes the same branch, because mPostion is fixed.
            // Visibility is set in both directions because recycled holders keep the visibility of
            // their previous row.
            if (mPostion == 0) {
                holder.tvAllot.setVisibility(View.VISIBLE);
                holder.tvLiftCount.setVisibility(View.GONE);
                holder.tvAllot.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens ChooseProjectFragment for this row's user in a new host activity.
                        FragmentHolderActivity.startFragmentInNewActivity(getHostActivity(), ChooseProjectFragment.newInstance(bean));
                    }
                });
            } else {
                holder.tvAllot.setVisibility(View.GONE);
                holder.tvLiftCount.setVisibility(View.VISIBLE);
                // Shows WbLiftCount followed by a fixed text suffix.
                holder.tvLiftCount.setText(bean.WbLiftCount + "台电梯");
                // In this mode the whole row is the click target and opens PersonDetailFragment
                // for the user.
                holder.ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FragmentHolderActivity.startFragmentInNewActivity(getHostActivity(), PersonDetailFragment.newInstance(bean));
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return userItems.size();
        }
    }
}
