/*
 * Lists the projects the current member can be given lifts in, each with its total lift count and
 * how many are already assigned. Tapping a row opens AllotLiftFragment for that project and the
 * member passed in the arguments. The list loads when the view is created and again whenever a
 * MemberLiftsChanged event arrives, which AllotLiftFragment posts after a successful save, so the
 * counts stay current when the user comes back.
 */
package com.dalrozo.propertymanagement.fragment.membermanager;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.core.MyEvent;
import com.dalrozo.propertymanagement.fragment.RecycleFragmentWithTitle;
import com.dalrozo.propertymanagement.network.MemberManagerApi;
import com.dalrozo.propertymanagement.network.MyDisposableSubscriber;
import com.dalrozo.propertymanagement.network.result.BaseResult;
import com.dalrozo.propertymanagement.network.result.membermanager.ChooseYzLiftItemResult;
import com.dalrozo.propertymanagement.network.result.membermanager.UserItem;

import java.util.ArrayList;
import java.util.List;

public class ChooseProjectFragment extends RecycleFragmentWithTitle {
    private static final String TAG = "ChooseProjectFragment";
    private static final String USERITEM = "USERITEM";
    private UserItem item;
    private ChooseProjectAdapter mAdapter;
    private List<ChooseYzLiftItemResult.YzItem> mList = new ArrayList<>();

    public static ChooseProjectFragment newInstance(UserItem item) {

        Bundle args = new Bundle();

        ChooseProjectFragment fragment = new ChooseProjectFragment();
        args.putSerializable(USERITEM, item);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The member is only carried through here and handed to AllotLiftFragment on a row tap;
        // the project query itself takes no member id.
        item = (UserItem) getArguments().getSerializable(USERITEM);
        setTitleStr("选择项目");
        setPopOrFinish();
        // Load more is turned off, so the empty onLoadMore below is never needed.
        swipeToLoadLayout.setLoadMoreEnabled(false);
        LinearLayoutManager manager = new LinearLayoutManager(getHostActivity(), LinearLayoutManager.VERTICAL, false);
        mAdapter = new ChooseProjectAdapter();
        swipeTarget.setLayoutManager(manager);
        swipeTarget.addItemDecoration(new DividerItemDecoration(getHostActivity(),
                DividerItemDecoration.VERTICAL));
        swipeTarget.setAdapter(mAdapter);
        // Turning the spinner on is posted to run after the current layout pass, while the request
        // starts right away through the direct onRefresh call.
        swipeToLoadLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeToLoadLayout.setRefreshing(true);
            }
        });
        onRefresh();
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onRefresh() {
        // Clearing and notifying first keeps old rows off screen until the response arrives; on
        // failure the list stays empty and the error view is shown.
        mList.clear();
        mAdapter.notifyDataSetChanged();
        addToList(
                MemberManagerApi.ChooseYzLiftItem()
                        .subscribeWith(new MyDisposableSubscriber<ChooseYzLiftItemResult>(getDialogController()) {
                            @Override
                            public void onServerFail(BaseResult baseResult) {
                                toast(baseResult.des);
                                swipeToLoadLayout.setRefreshing(false);
                                mAdapter.notifyDataSetChanged();
                                swipeTarget.showError();
                            }

                            @Override
                            public void onSuccess(ChooseYzLiftItemResult chooseYzLiftItemResult) {
                                swipeToLoadLayout.setRefreshing(false);
                                // A null yzList counts as no projects, so checkEmpty then shows
                                // the empty view.
                                if (chooseYzLiftItemResult.yzList != null) {
                                    mList.addAll(chooseYzLiftItemResult.yzList);
                                }
                                mAdapter.notifyDataSetChanged();
                                checkEmpty(mList, swipeTarget);
                            }
                        }));
    }

    @Override
    public void onMainThreadEvent(MyEvent noEvent) {
        // The superclass handles the event first; only MemberLiftsChanged triggers a reload here,
        // and other tags are ignored.
        super.onMainThreadEvent(noEvent);
        switch (noEvent.getTag()) {
            case MemberLiftsChanged:
                onRefresh();
                break;
        }
    }

    class ChooseProjectAdapter extends RecyclerView.Adapter<ChooseProjectHolder> {

        @Override
        public ChooseProjectHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ChooseProjectHolder(LayoutInflater.from(getHostActivity()).inflate(R.layout.adapter_choose_project, parent, false));
        }

        @Override
        public void onBindViewHolder(ChooseProjectHolder holder, int position) {
            final ChooseYzLiftItemResult.YzItem bean = mList.get(position);

            holder.tvName.setText(bean.YzName);
            // Builds the summary from the two counts; for example, LiftCount 12 and WbLiftCount 5
            // give "12台电梯,已分配5台".
            holder.tvAllot.setText(bean.LiftCount + "台电梯,已分配" + bean.WbLiftCount + "台");

            holder.ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tapped project and the member from the arguments are both passed on,
                    // because AllotLiftFragment needs the project guid and name and the member id.
                    start(AllotLiftFragment.newInstance(bean, item));
                }
            });
        }

        @Override
        public int getItemCount() {
            return mList.size();
        }
    }

    class ChooseProjectHolder extends RecyclerView.ViewHolder {
        private LinearLayout ll;
        private TextView tvName, tvAllot;

        public ChooseProjectHolder(View view) {
            super(view);
            ll = (LinearLayout) view.findViewById(R.id.adapter_choose_project_ll);
            tvName = (TextView) view.findViewById(R.id.adapter_choose_project_tv_name);
            tvAllot = (TextView) view.findViewById(R.id.adapter_choose_project_tv_allot);
        }
    }
}
