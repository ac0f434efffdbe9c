/*
 * Shows the paged warning history of one lift, fetched from LiftStatusApi.GetLiftGzyjList with the
 * lift id passed in the arguments. onViewCreated wires the RecyclerView and starts with onRefresh,
 * which loads page 1 and replaces the list. onLoadMore appends the next page, and each response's
 * HasMore switches swipe-up loading on or off. Both callbacks and the adapter share the data list
 * and the pageNum counter. Tapping a row's header toggles a flag stored on that row's bean, which
 * shows or hides its detail block.
 */
package com.dalrozo.propertymanagement.fragment.record;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.fragment.RecycleFragmentWithTitle;
import com.dalrozo.propertymanagement.network.LiftStatusApi;
import com.dalrozo.propertymanagement.network.MyDisposableSubscriber;
import com.dalrozo.propertymanagement.network.result.BaseResult;
import com.dalrozo.propertymanagement.network.result.liftstatus.GetLiftGzyjListResult;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 预警记录
 *
 */
public class RecordWarnFragment extends RecycleFragmentWithTitle {

    private MyAdapter adapter;

    private String liftId;
    /**
     * Last page loaded. Refresh resets it to 1 and each successful load-more increments it.
     */
    private volatile int pageNum = 1;

    /**
     * Rows shared by both load callbacks and the adapter, which reads it directly, so each change
     * to it is followed by notifyDataSetChanged.
     */
    private List<GetLiftGzyjListResult.YjHistoryListBean> data = new ArrayList<>();

    public RecordWarnFragment() {
    }

    /**
     * The "liftID" key must match the one read back in onViewCreated.
     */
    public static RecordWarnFragment newInstance(String liftId) {
        Bundle args = new Bundle();
        args.putString("liftID", liftId);
        RecordWarnFragment fragment = new RecordWarnFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setPopOrFinish();
        setTitleStr("预警记录");
        // Must be read before the onRefresh call below, because the request is built from liftId.
        liftId = getArguments().getString("liftID");
        swipeTarget.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        adapter = new MyAdapter();
        swipeTarget.setAdapter(adapter);
        onRefresh();
    }

    @Override
    public void onLoadMore() {
        // Asks for the page after the last one loaded: with pages 1 and 2 shown, pageNum is 2 and
        // page 3 is requested. pageNum changes only in onSuccess, so a failed call is retried with
        // the same page number.
        addToList(LiftStatusApi.GetLiftGzyjList(liftId, pageNum + 1, PAGESIZE).subscribeWith(new MyDisposableSubscriber<GetLiftGzyjListResult>(getDialogController()) {
            @Override
            public void onServerFail(BaseResult baseResult) {
                // A failed load-more only toasts and stops the indicator, leaving the rows already
                // loaded on screen, unlike refresh, which also shows the error view.
                toast(baseResult.des);
                stopRefresh();
            }

            @Override
            public void onSuccess(GetLiftGzyjListResult getLiftKrjyListResult) {
                pageNum++;
                swipeToLoadLayout.setLoadMoreEnabled(getLiftKrjyListResult.HasMore);
                data.addAll(getLiftKrjyListResult.YjHistoryList);
                adapter.notifyDataSetChanged();
                stopRefresh();
            }
        }));
    }

    @Override
    public void onRefresh() {
        // Reset before the request, so a later load-more builds on page 1 whatever this call
        // returns.
        pageNum = 1;
        addToList(LiftStatusApi.GetLiftGzyjList(liftId, pageNum, PAGESIZE).subscribeWith(new MyDisposableSubscriber<GetLiftGzyjListResult>(getDialogController()) {
            @Override
            public void onServerFail(BaseResult baseResult) {
                toast(baseResult.des);
                stopRefresh();
                swipeTarget.showError();
            }

            @Override
            public void onSuccess(GetLiftGzyjListResult getLiftKrjyListResult) {
                swipeToLoadLayout.setLoadMoreEnabled(getLiftKrjyListResult.HasMore);
                // Old rows are dropped only after the new first page has arrived.
                data.clear();
                data.addAll(getLiftKrjyListResult.YjHistoryList);
                adapter.notifyDataSetChanged();
                stopRefresh();
                // Runs after the list is replaced, so the empty state reflects the fresh page.
                checkEmpty(data, swipeTarget);
            }
        }));
    }

    /**
     * Caches the views of one adapter_record_warn row so binding does not look them up again.
     */
    private class VH extends RecyclerView.ViewHolder {

        private LinearLayout llL1;
        private LinearLayout llAddress;
        private TextView tvLiftAddress;
        private TextView tvSource;
        private ImageView ivArrow;
        private TextView tvWarnTime;
        private TextView tvMonitorId;
        private TextView tvWarningType;
        private TextView tvWarningCode;
        private TextView tvWarningCodeDetail;
        private LinearLayout llDetail;
        private TextView tvDealWith;
        private TextView tvSuggest;

        public VH(View itemView) {
            super(itemView);
            llL1 = (LinearLayout) itemView.findViewById(R.id.ll_l1);
            llAddress = (LinearLayout) itemView.findViewById(R.id.ll_address);
            tvLiftAddress = (TextView) itemView.findViewById(R.id.tv_lift_address);
            tvSource = (TextView) itemView.findViewById(R.id.tv_source);
            ivArrow = (ImageView) itemView.findViewById(R.id.iv_arrow);
            tvWarnTime = (TextView) itemView.findViewById(R.id.tv_warn_time);
            tvMonitorId = (TextView) itemView.findViewById(R.id.tv_monitor_id);
            tvWarningType = (TextView) itemView.findViewById(R.id.tv_warning_type);
            tvWarningCode = (TextView) itemView.findViewById(R.id.tv_warning_code);
            tvWarningCodeDetail = (TextView) itemView.findViewById(R.id.tv_warning_code_detail);
            llDetail = (LinearLayout) itemView.findViewById(R.id.ll_detail);
            tvDealWith = (TextView) itemView.findViewById(R.id.tv_deal_with);
            tvSuggest = (TextView) itemView.findViewById(R.id.tv_suggest);
        }
    }

    private class MyAdapter extends RecyclerView.Adapter<VH> {

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new VH(LayoutInflater.from(getHostActivity()).inflate(R.layout.adapter_record_warn, parent, false));
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            // The item is read at the holder's current adapter position from the shared data list.
            final GetLiftGzyjListResult.YjHistoryListBean item = data.get(holder.getAdapterPosition());
            // The expanded state is kept on the bean (item.exproted), not on the holder, so a
            // recycled holder shows each row's own arrow and detail visibility.
            holder.ivArrow.setImageResource(item.exproted ? R.drawable.unexprot : R.drawable.export);
            holder.llDetail.setVisibility(item.exproted ? View.VISIBLE : View.GONE);
            // With GzRank "b" the badge reads " B级预警 ". An empty rank gives " 级预警 ".
            holder.tvSource.setText(" " + getRankStr(item) + "级预警 ");
            holder.tvLiftAddress.setText(item.Address + item.InternalNum + "号梯");
            holder.tvWarnTime.setText(item.GzTime);
            holder.tvWarningCode.setText(item.GzCode);
            holder.tvMonitorId.setText(item.WatchDevice);
            holder.tvWarningType.setText(item.GzType);
            holder.tvWarningCodeDetail.setText(item.GzRemark);
            holder.tvDealWith.setText(item.GzWay);
            holder.tvSuggest.setText(item.Suggest);

            // The listener is set again on every bind, so it always closes over the item now shown
            // in this holder.
            holder.llL1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    item.exproted = !item.exproted;
                    // Redrawing the whole list makes onBindViewHolder apply the toggled flag to
                    // the arrow and the detail block.
                    MyAdapter.this.notifyDataSetChanged();
                }
            });

        }

        @Override
        public int getItemCount() {
            return data.size();
        }
    }

    /**
     * Upper-cases GzRank for display and returns "" for a null item or an empty rank, so the badge
     * text never contains "null".
     */
    private String getRankStr(GetLiftGzyjListResult.YjHistoryListBean item) {
        if (item != null && !TextUtils.isEmpty(item.GzRank)) {
            return item.GzRank.toUpperCase();
        } else {
            return "";
        }
    }
}
