/*
 * Lists lift faults and alarms through RepairApi.GetGzListV4, either the manual set or the other
 * set, chosen by a boolean from the arguments. onRefresh loads page 1, replaces GzList and posts
 * two count events from the response. onLoadMore appends the next page, and onProjectChanged
 * reloads from page 1. Each row can open the lift's record, or mark the fault with SetBzStatus
 * status 0 or 1. After a status change the list is refreshed, and status 1 also opens the repair
 * detail screen.
 */
package com.dalrozo.propertymanagement.fragment.repair;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.core.EventTag;
import com.dalrozo.propertymanagement.core.FragmentHolderActivity;
import com.dalrozo.propertymanagement.core.MyEvent;
import com.dalrozo.propertymanagement.fragment.OneLiftOneRecordFragment;
import com.dalrozo.propertymanagement.fragment.RecycleFragment;
import com.dalrozo.propertymanagement.fragment.work.partrepair.WorkRepairDetailFragment;
import com.dalrozo.propertymanagement.model.UserModelItf;
import com.dalrozo.propertymanagement.network.MyDisposableSubscriber;
import com.dalrozo.propertymanagement.network.RepairApi;
import com.dalrozo.propertymanagement.network.result.BaseResult;
import com.dalrozo.propertymanagement.network.result.repair.GetGzListResult;

import java.util.ArrayList;
import java.util.List;

/**
 * desc： 故障报警列表
 */

public class ErrorAndWarnListFragment extends RecycleFragment {


    /**
     * Argument key under which newInstance stores the manual flag and onViewCreated reads it back.
     */
    private static String ISMANNAL = "ISMANNAL";

    /**
     * true means the manual list: requests send "0" and rows hide the code and duration sections.
     * false sends "1" and shows them.
     */
    private boolean ismanal = true;

    private MyAdapter adapter;

    /**
     * Last page loaded. Refresh sets it to 1 and each successful load-more adds one.
     */
    private volatile int mPageNum = 1;
    /**
     * Rows shared by the load callbacks and the adapter, which reads it directly.
     */
    private List<GetGzListResult.GzItem> GzList = new ArrayList<>();


    public static ErrorAndWarnListFragment newInstance(boolean ismanal) {

        Bundle args = new Bundle();
        args.putBoolean(ISMANNAL, ismanal);
        ErrorAndWarnListFragment fragment = new ErrorAndWarnListFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setSwipeBackEnable(false);
        // Overwrites the field's default before the first request below, so that request already
        // carries the right "0"/"1" flag.
        ismanal = getArguments().getBoolean(ISMANNAL);
        adapter = new MyAdapter();
        swipeTarget.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        swipeTarget.setAdapter(adapter);
        onRefresh();
    }

    /**
     * After a project change the list is reloaded from page 1, and getYzGuid() is read again
     * inside onRefresh for the new request.
     */
    @Override
    protected void onProjectChanged() {
        super.onProjectChanged();
        onRefresh();
    }

    @Override
    public void onLoadMore() {
        // Requests page mPageNum + 1 with the current user and YzGuid, fixed "" and 0 arguments,
        // and "0" for manual or "1" otherwise. After one page the counter is 1, so page 2 is asked
        // for.
        addToList(RepairApi.GetGzListV4(UserModelItf.getInstance().getUserId(), UserModelItf.getInstance().getYzGuid(),
                "", 0, mPageNum + 1, PAGESIZE, ismanal ? "0" : "1")
                .subscribeWith(new MyDisposableSubscriber<GetGzListResult>(getDialogController()) {

                    @Override
                    public void onServerFail(BaseResult baseResult) {
                        stopRefresh();
                        toast(baseResult.des);
                    }

                    @Override
                    public void onSuccess(GetGzListResult getGzListResult) {
                        stopRefresh();
                        swipeToLoadLayout.setLoadMoreEnabled(getGzListResult.HasMore);
                        // The page advances only on success, so a failed load-more is retried with
                        // the same page number.
                        mPageNum++;
                        // A response without GzList appends nothing, but the counter has already
                        // advanced.
                        if (getGzListResult != null && getGzListResult.GzList != null) {
                            GzList.addAll(getGzListResult.GzList);
                        }
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                }));
    }

    @Override
    public void onRefresh() {
        // Always asks for page 1. mPageNum is reset only once the response succeeds.
        addToList(RepairApi.GetGzListV4(UserModelItf.getInstance().getUserId(), UserModelItf.getInstance().getYzGuid(),
                "", 0, 1, PAGESIZE, ismanal ? "0" : "1")
                .subscribeWith(new MyDisposableSubscriber<GetGzListResult>(getDialogController()) {

                    @Override
                    public void onServerFail(BaseResult baseResult) {
                        stopRefresh();
                        toast(baseResult.des);
                        swipeTarget.showError();
                    }

                    @Override
                    public void onSuccess(GetGzListResult getGzListResult) {
                        stopRefresh();
                        swipeToLoadLayout.setLoadMoreEnabled(getGzListResult.HasMore);
                        mPageNum = 1;
                        // Both counts are posted on every successful refresh, whichever list this
                        // fragment shows: rzCount under ErrorAndWarnMannalcount and baCount under
                        // ErrorAndWarnBoxcount.
                        MyEvent event = new MyEvent(EventTag.ErrorAndWarnMannalcount);
                        event.setObject(getGzListResult.rzCount);
                        postEvent(event);

                        MyEvent zj = new MyEvent(EventTag.ErrorAndWarnBoxcount);
                        zj.setObject(getGzListResult.baCount);
                        postEvent(zj);

                        // The list is cleared even when the response has no GzList, which then
                        // leaves the empty state for checkEmpty.
                        GzList.clear();
                        if (getGzListResult != null && getGzListResult.GzList != null)
                            GzList.addAll(getGzListResult.GzList);

                        adapter.notifyDataSetChanged();
                        checkEmpty(GzList, swipeTarget);
                    }
                }));
    }

    /**
     * Caches the views of one adapter_error_and_warn row.
     */
    private class VH extends RecyclerView.ViewHolder {


        private TextView tvAddress;
        private TextView tvSource;
        private TextView tvType;
        private LinearLayout llCode;
        private TextView tvCode;
        private TextView tvTime;
        private LinearLayout llRecent;
        private TextView tvRecentErrorTime;
        private TextView tvDes;
        private RelativeLayout rlNoAct;
        private RelativeLayout rlToRepair;

        public VH(View itemView) {
            super(itemView);
            tvAddress = (TextView) itemView.findViewById(R.id.tv_address);
            tvSource = (TextView) itemView.findViewById(R.id.tv_source);
            tvType = (TextView) itemView.findViewById(R.id.tv_type);
            llCode = (LinearLayout) itemView.findViewById(R.id.ll_code);
            tvCode = (TextView) itemView.findViewById(R.id.tv_code);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
            llRecent = (LinearLayout) itemView.findViewById(R.id.ll_recent);
            tvRecentErrorTime = (TextView) itemView.findViewById(R.id.tv_recent_error_time);
            tvDes = (TextView) itemView.findViewById(R.id.tv_des);
            rlNoAct = (RelativeLayout) itemView.findViewById(R.id.rl_no_act);
            rlToRepair = (RelativeLayout) itemView.findViewById(R.id.rl_to_repair);
        }
    }

    private class MyAdapter extends RecyclerView.Adapter<VH> {

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new VH(LayoutInflater.from(getHostActivity()).inflate(R.layout.adapter_error_and_warn, parent, false));
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            // The item is read at the holder's current adapter position, and the listeners below
            // close over that item.
            final GetGzListResult.GzItem item = GzList.get(holder.getAdapterPosition());
            holder.tvAddress.setText(item.LiftAddress + "号梯");
            holder.tvAddress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the lift's record screen with its LiftID and the same "号梯" label shown
                    // in the row.
                    startFragmentAcitivty(OneLiftOneRecordFragment.newInstance(item.LiftID, item.LiftAddress + "号梯"));
                }
            });
            holder.tvSource.setText(item.GzResource);

            // Visibility is set in both branches because holders are reused across rows.
            if (ismanal) {
                holder.llCode.setVisibility(View.GONE);
                holder.llRecent.setVisibility(View.GONE);
            } else {
                holder.llCode.setVisibility(View.VISIBLE);
                holder.llRecent.setVisibility(View.VISIBLE);
            }

            holder.tvType.setText(item.GzType);
            holder.tvCode.setText(item.GzCode);
            holder.tvTime.setText(item.GzTime);
            // With KeepHours 0 and KeepMinutes 5 this shows "5分钟". With KeepHours 2 it shows
            // "2小时5分钟".
            if (item.KeepHours == 0) {
                holder.tvRecentErrorTime.setText(item.KeepMinutes + "分钟");
            } else {
                holder.tvRecentErrorTime.setText(item.KeepHours + "小时" + item.KeepMinutes + "分钟");
            }
            holder.tvDes.setText(item.GzRemark);

            holder.rlNoAct.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Status 0 with remark "noRemark" marks the fault without further action. On
                    // success the list reloads from page 1 so the row's new state is fetched.
                    addToList(RepairApi.SetBzStatus(UserModelItf.getInstance().getUserId(), item.GzGuid, 0, "noRemark")
                            .subscribeWith(new MyDisposableSubscriber<BaseResult>(getDialogController()) {
                                @Override
                                public void onServerFail(BaseResult baseResult) {
                                    toast(baseResult.des);
                                }

                                @Override
                                public void onSuccess(BaseResult baseResult) {
                                    toast("处理成功");
                                    onRefresh();
                                }
                            }));
                }
            });

            holder.rlToRepair.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Status 1 marks the fault for repair. Only after success does it open
                    // WorkRepairDetailFragment for the same GzGuid in a new activity and reload
                    // this list.
                    addToList(RepairApi.SetBzStatus(UserModelItf.getInstance().getUserId(), item.GzGuid, 1, "noRemark")
                            .subscribeWith(new MyDisposableSubscriber<BaseResult>(getDialogController()) {
                                @Override
                                public void onServerFail(BaseResult baseResult) {
                                    toast(baseResult.des);
                                }

                                @Override
                                public void onSuccess(BaseResult baseResult) {
                                    toast("处理成功");
                                    FragmentHolderActivity.startFragmentInNewActivity(getHostActivity(), WorkRepairDetailFragment.newInstance(item.GzGuid));
                                    onRefresh();
                                }
                            }));
                }
            });
        }


        @Override
        public int getItemCount() {
            return GzList.size();
        }
    }

}
