/*
 * Lists completed overhaul records with paging. onRefresh loads page 1 from
 * RepairApi.getRepairList and replaces the shared data list. onLoadMore asks for the page after
 * pageNum and appends it, advancing pageNum only when that request succeeds. Each response's
 * HasMore flag turns the swipe layout's load-more on or off. MyAdapter renders data as a vertical
 * list, and tapping a row pushes RepairOverHaulDetailFragment for that record's GzGuid.
 */
package com.dalrozo.propertymanagement.fragment.repair;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.fragment.RecycleFragmentWithTitle;
import com.dalrozo.propertymanagement.model.UserModelItf;
import com.dalrozo.propertymanagement.network.MyDisposableSubscriber;
import com.dalrozo.propertymanagement.network.RepairApi;
import com.dalrozo.propertymanagement.network.result.BaseResult;
import com.dalrozo.propertymanagement.network.result.repair.GetRepairListResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 已大修列表
 */
public class OverHuleRecordFragment extends RecycleFragmentWithTitle {

    private MyAdapter adapter;
    /**
     * Number of the last page loaded successfully; it starts at 1 and each refresh resets it to 1.
     * Example: after a refresh pageNum is 1; a load-more asks for page 2 and on success sets
     * pageNum to 2. If that request fails, pageNum stays 1 and the next attempt asks for page 2
     * again.
     */
    private volatile int pageNum = 1;
    /**
     * Holds the latest refresh response; load-more responses do not overwrite it.
     */
    private GetRepairListResult repairListResult;
    /**
     * Backing list for MyAdapter; refresh clears it and load-more appends to it.
     */
    private List<GetRepairListResult.GzListBean> data = new ArrayList<>();

    public OverHuleRecordFragment() {
        // Required empty public constructor
    }

    public static OverHuleRecordFragment newInstance() {
        Bundle args = new Bundle();
        OverHuleRecordFragment fragment = new OverHuleRecordFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleStr("大修记录");

        setPopOrFinish();
        swipeTarget.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        adapter = new MyAdapter();
        swipeTarget.setAdapter(adapter);
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // Reset before the request so the request fetches page 1. The arguments 2, 0 and 15 match
        // those in onLoadMore, so both calls query the same list.
        pageNum = 1 ;
        addToList(RepairApi.getRepairList(
                UserModelItf.getInstance().getUserId()
                ,UserModelItf.getInstance().getYzGuid()
                ,2
                ,0
                ,pageNum
                ,15
        ).subscribeWith(new MyDisposableSubscriber<GetRepairListResult>(getDialogController()) {
            @Override
            public void onServerFail(BaseResult baseResult) {
                toast(baseResult.des);
                stopRefresh();
                // Only a failed refresh shows the error view; a failed load-more keeps the rows
                // already shown.
                swipeTarget.showError();
            }

            @Override
            public void onSuccess(GetRepairListResult getRepairListResult) {
                stopRefresh();
                data.clear();
                OverHuleRecordFragment.this.repairListResult = getRepairListResult;
                // HasMore from the first page decides whether pulling up may fetch a next page.
                swipeToLoadLayout.setLoadMoreEnabled(getRepairListResult.HasMore);
                data.addAll(getRepairListResult.GzList);
                adapter.notifyDataSetChanged();
                checkEmpty(data,swipeTarget);
            }
        }));
    }

    @Override
    public void onLoadMore() {
        // Passes pageNum + 1 without changing pageNum, so a failed request leaves the counter as
        // it was and the same page is requested next time.
        addToList(RepairApi.getRepairList(
                UserModelItf.getInstance().getUserId()
                ,UserModelItf.getInstance().getYzGuid()
                ,2
                ,0
                ,pageNum + 1
                ,15
        ).subscribeWith(new MyDisposableSubscriber<GetRepairListResult>(getDialogController()) {
            @Override
            public void onServerFail(BaseResult baseResult) {
                toast(baseResult.des);
                stopRefresh();
            }

            @Override
            public void onSuccess(GetRepairListResult getRepairListResult) {
                stopRefresh();
                // The counter advances only after the page has arrived, which keeps pageNum equal
                // to the last page appended.
                pageNum++;
                // Appends rather than replaces, so the new page's rows follow those already shown.
                data.addAll(getRepairListResult.GzList);
                // Each page's HasMore refreshes the flag, so load-more switches off once the
                // server reports no further pages.
                swipeToLoadLayout.setLoadMoreEnabled(getRepairListResult.HasMore);
                adapter.notifyDataSetChanged();
            }
        }));
    }

    private class VH extends RecyclerView.ViewHolder{
        private RelativeLayout rlContainer;
        private TextView tvAddress;
        private TextView tvContinue;
        private TextView tvType;
        private TextView tvTime;
        private TextView tvPerson;
        private TextView tvMonitorId;
        private ImageView ivState;
        private LinearLayout llMember;
        private LinearLayout llMonitorId;

        public VH(View itemView) {
            super(itemView);
            rlContainer = itemView.findViewById(R.id.rl_container);
            tvAddress = itemView.findViewById(R.id.tv_address);
            tvContinue = itemView.findViewById(R.id.tv_continue);
            tvType = itemView.findViewById(R.id.tv_type);
            llMonitorId = itemView.findViewById(R.id.ll_monitor_id);
            tvMonitorId = itemView.findViewById(R.id.tv_monitor_id);
            tvTime = itemView.findViewById(R.id.tv_time);
            llMember = itemView.findViewById(R.id.ll_member);
            tvPerson = itemView.findViewById(R.id.tv_person);
            ivState = itemView.findViewById(R.id.iv_state);

            // Monitor ID and member rows are hidden, and the state badge is set to the done image,
            // once per holder; binding never changes these.
            llMonitorId.setVisibility(View.GONE);
            llMember.setVisibility(View.GONE);
            ivState.setImageResource(R.drawable.dealed);
        }
    }

    private class MyAdapter extends RecyclerView.Adapter<VH>{

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new VH(LayoutInflater.from(getHostActivity()).inflate(R.layout.adapter_over_hule_done, parent, false));
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            GetRepairListResult.GzListBean item = data.get(holder.getAdapterPosition());
            // The address line joins project name, address, internal number and the 号梯 suffix with
            // no separators.
            holder.tvAddress.setText(item.YzName + item.Address + item.InternalNum + "号梯");
            holder.tvType.setText(item.GzType);
            holder.tvMonitorId.setText(item.RegisterCode);
            holder.tvTime.setText(item.GzTime);
            holder.tvPerson.setText(item.WbUserNames);
            // The listener is set again on each bind, so a recycled row opens the record it
            // currently shows.
            holder.rlContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    start(RepairOverHaulDetailFragment.newInstance(item.GzGuid));
                }
            });
        }

        @Override
        public int getItemCount() {
            return data.size();
        }
    }

}
