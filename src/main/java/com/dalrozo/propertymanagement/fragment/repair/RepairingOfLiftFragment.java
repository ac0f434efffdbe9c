/*
 * Lists the entries in progress for a single lift, using a single RepairApi.GetLiftWarnList_Jx
 * request built from the user id and the lift id stored in the arguments. There is no paging:
 * load-more is turned off and onLoadMore does nothing, so each refresh replaces the whole list.
 * The adapter reads the shared data list. Tapping a row opens the lift's record screen, passing
 * the lift id and a label built from that row.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.fragment.OneLiftOneRecordFragment;
import com.dalrozo.propertymanagement.fragment.RecycleFragmentWithTitle;
import com.dalrozo.propertymanagement.model.UserModelItf;
import com.dalrozo.propertymanagement.network.MyDisposableSubscriber;
import com.dalrozo.propertymanagement.network.RepairApi;
import com.dalrozo.propertymanagement.network.result.BaseResult;
import com.dalrozo.propertymanagement.network.result.repair.GetLiftWarnList_JxResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 检修中
 */

public class RepairingOfLiftFragment extends RecycleFragmentWithTitle {

    /**
     * Stores the lift id under LIFTID, where onViewCreated reads it back before the first refresh.
     */
    public static RepairingOfLiftFragment newInstance(String liftId) {
        Bundle args = new Bundle();
        args.putString(LIFTID,liftId);
        RepairingOfLiftFragment fragment = new RepairingOfLiftFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private static final String LIFTID = "LIFTID";
    private String liftId;
    private MyAdapter adapter;
    /**
     * Rows shown by the adapter; each successful refresh clears and refills this list.
     */
    private List<GetLiftWarnList_JxResult.JxBean> data = new ArrayList<>();

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Read before onRefresh is called below, because the request needs this lift id.
        liftId=getArguments().getString(LIFTID);
        setTitleStr("检修中");
        setPopOrFinish(); //设置返回键
        swipeTarget.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        // The request returns the whole list in one response, so pulling up to load more is
        // disabled.
        swipeToLoadLayout.setLoadMoreEnabled(false);
        adapter = new MyAdapter();
        swipeTarget.setAdapter(adapter);
        onRefresh();
    }

    /**
     * Left empty because load-more is disabled in onViewCreated.
     */
    @Override
    public void onLoadMore() {

    }

    @Override
    public void onRefresh() {
        // Only the user id and lift id are sent; there are no page arguments.
        addToList(RepairApi.GetLiftWarnList_Jx(UserModelItf.getInstance().getUserId(),liftId)
                .subscribeWith(new MyDisposableSubscriber<GetLiftWarnList_JxResult>
                        (this.getDialogController()) {
                    @Override
                    public void onServerFail(BaseResult baseResult) {
                        toast(baseResult.des);
                        stopRefresh();
                        // The previous rows are kept; only the list's error state is shown.
                        swipeTarget.showError();
                    }

                    @Override
                    public void onSuccess(GetLiftWarnList_JxResult getRepairListResult) {
                        stopRefresh();
                        // Clearing first makes each refresh replace the rows instead of adding to
                        // them.
                        data.clear();
                        data.addAll(getRepairListResult.list);
                        adapter.notifyDataSetChanged();
                        // Runs after the notify so that the empty state matches the rows just
                        // shown.
                        checkEmpty(data, swipeTarget);
                    }
                }));
    }

    private class MyAdapter extends RecyclerView.Adapter<VH> {


        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new VH(LayoutInflater.from(getHostActivity()).inflate(R.layout.adapter_over_hule_waiting, parent, false));
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            final GetLiftWarnList_JxResult.JxBean item = data.get(holder.getAdapterPosition());
            // The row label is the address followed by the internal number and the 号梯 suffix, with
            // no separator between them.
            holder.tvAddress.setText(item.address + item.internalNum + "号梯");
            holder.tvType.setText(item.gzType);
            holder.tvTime.setText(item.beginTime);
            // Hidden on every bind, so the text view never shows for any row.
            holder.tvContinue.setVisibility(View.INVISIBLE);
            holder.rlContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the record screen with the fragment's own liftId, so every row leads
                    // to the same lift and only the label differs from row to row.
                    startFragmentAcitivty(OneLiftOneRecordFragment.newInstance(liftId,item.address + item.internalNum + "号梯"));
                }
            });
        }

        @Override
        public int getItemCount() {
            return data.size();
        }
    }

    private class VH extends RecyclerView.ViewHolder {
        private RelativeLayout rlContainer;

        private TextView tvAddress;
        private TextView tvContinue;
        private TextView tvType;
        private TextView tvTime;
        private TextView tvPerson;
        private ImageView ivState;


        public VH(View view) {
            super(view);
            rlContainer = (RelativeLayout) view.findViewById(R.id.rl_container);
            tvAddress = (TextView) view.findViewById(R.id.tv_address);
            tvContinue = (TextView) view.findViewById(R.id.tv_continue);
            tvType = (TextView) view.findViewById(R.id.tv_type);
            tvTime = (TextView) view.findViewById(R.id.tv_time);
            tvPerson = (TextView) view.findViewById(R.id.tv_person);
            ivState = (ImageView) view.findViewById(R.id.iv_state);
        }
    }
}
