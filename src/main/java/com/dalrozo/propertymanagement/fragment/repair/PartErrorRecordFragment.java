/*
 * Shows a paged list of records from RepairApi.GetGzListV4, filtered by the boolean given to
 * newInstance, which is sent as "0" when true and "1" when false. The list view, swipe layout,
 * page size and empty-check helper are inherited and are not declared here. onViewCreated installs
 * MyAdapter and calls onRefresh, and onProjectChanged reloads the same way. onRefresh replaces
 * GzList with page 1, and onLoadMore appends the next page. MyAdapter turns each GzItem into an
 * address header, labelled rows and a state icon.
 */
package com.dalrozo.propertymanagement.fragment.repair;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.fragment.RecycleFragment;
import com.dalrozo.propertymanagement.model.UserModelItf;
import com.dalrozo.propertymanagement.network.MyDisposableSubscriber;
import com.dalrozo.propertymanagement.network.RepairApi;
import com.dalrozo.propertymanagement.network.result.BaseResult;
import com.dalrozo.propertymanagement.network.result.repair.GetGzListResult;
import com.dalrozo.propertymanagement.view.common.LeftRightView;

import java.util.ArrayList;
import java.util.List;

public class PartErrorRecordFragment extends RecycleFragment {

    private MyAdapter adapter;
    /**
     * Bundle key under which newInstance stores the filter flag.
     */
    private static String ISMANNAL = "ISMANNAL";
    /**
     * Overwritten from the arguments in onViewCreated. It selects the request filter and, when
     * true, hides two rows in each item.
     */
    private boolean ismanal = true;
    /**
     * Number of the last page loaded. A successful refresh sets it to 1, and a successful
     * load-more adds 1.
     */
    private volatile int mPageNum = 1;
    /**
     * Backing list for MyAdapter, filled in place by both the refresh and load-more callbacks.
     */
    private List<GetGzListResult.GzItem> GzList=new ArrayList<>();
    public static PartErrorRecordFragment newInstance(boolean ismanal) {
        Bundle args = new Bundle();
        args.putBoolean(ISMANNAL, ismanal);
        PartErrorRecordFragment fragment = new PartErrorRecordFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ismanal=getArguments().getBoolean(ISMANNAL);
        setSwipeBackEnable(false);
        swipeTarget.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        adapter = new MyAdapter();
        swipeTarget.setAdapter(adapter);
        onRefresh();
    }
        /**
         * Reloads from page 1 whenever this inherited hook is called.
         */
        @Override
    protected void onProjectChanged() {
            onRefresh();
    }

    @Override
    public void onLoadMore() {
        // Same arguments as onRefresh except the page, which is mPageNum + 1. After a refresh it
        // requests page 2, and on success mPageNum becomes 2, so the next call requests page 3. A
        // failure leaves mPageNum unchanged, so the same page is retried.
        addToList(RepairApi.GetGzListV4(UserModelItf.getInstance().getUserId(), UserModelItf.getInstance().getYzGuid(), "", 1, mPageNum + 1, PAGESIZE,ismanal?"0":"1").subscribeWith(new MyDisposableSubscriber<GetGzListResult>(getDialogController()) {
            @Override
            public void onServerFail(BaseResult baseResult) {
                swipeToLoadLayout.setLoadingMore(false);
                toast(baseResult.des);
            }

            @Override
            public void onSuccess(GetGzListResult getGzListResult) {
                swipeToLoadLayout.setLoadingMore(false);
                swipeToLoadLayout.setLoadMoreEnabled(getGzListResult.HasMore);
                mPageNum++;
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
        // Always requests page 1. On failure the list switches to its error view instead of
        // leaving stale rows unexplained.
        addToList(RepairApi.GetGzListV4(UserModelItf.getInstance().getUserId(), UserModelItf.getInstance().getYzGuid(), "", 1, 1, PAGESIZE,ismanal?"0":"1").subscribeWith(new MyDisposableSubscriber<GetGzListResult>(getDialogController()) {
            @Override
            public void onServerFail(BaseResult baseResult) {
                swipeToLoadLayout.setRefreshing(false);
                toast(baseResult.des);
                swipeTarget.showError();
            }

            @Override
            public void onSuccess(GetGzListResult getGzListResult) {
                swipeToLoadLayout.setRefreshing(false);
                swipeToLoadLayout.setLoadMoreEnabled(getGzListResult.HasMore);
                // The counter resets and the list is cleared before the new items are added, so
                // the result replaces the old rows instead of extending them.
                mPageNum = 1;
                GzList.clear();
                if (getGzListResult != null && getGzListResult.GzList != null) {
                    GzList.addAll(getGzListResult.GzList);
                }
                adapter.notifyDataSetChanged();
                // Runs after the adapter is notified, so the empty state reflects the list that
                // was just loaded.
                checkEmpty(GzList,swipeTarget);

            }
        }));
    }

    private class MyAdapter extends RecyclerView.Adapter<MyAdapter.VH> {
        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new VH(LayoutInflater.from(getHostActivity()).inflate(R.layout.adapter_error_record_1, parent, false));
        }

        @Override
        public void onBindViewHolder(final VH holder, int position) {
            // Reads the row through the holder's current adapter position rather than the position
            // parameter.
            final GetGzListResult.GzItem item = GzList.get(holder.getAdapterPosition());
            // The header shows LiftAddress with a fixed suffix, and tapping it opens
            // gotoOneLiftOneRecord with LiftID and that same label.
            holder.tvAddress.setText(item.LiftAddress+"号梯");
           holder.tvAddress.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                  gotoOneLiftOneRecord(item.LiftID,item.LiftAddress+"号梯");
               }
           });
            holder.tvSource.setText(item.GzResource);
            // Hides the second and fourth rows when the filter flag is true. Those rows are still
            // filled below.
            if (ismanal) {
                holder.tv2.setVisibility(View.GONE);
                holder.tv4.setVisibility(View.GONE);
            }

                holder.tv1.setData("报障类型", item.GzType);

                holder.tv2.setData("报障代码", item.GzCode);

                holder.tv3.setData("开始时间", item.GzTime);
            // With zero hours only minutes are shown, for example 25 minutes becomes "25" plus the
            // minute unit. Otherwise both are shown, for example 2 hours and 5 minutes becomes
            // "2", the hour unit, "5" and the minute unit.
            if (item.KeepHours == 0) {
                holder.tv4.setData("持续时间", item.KeepMinutes + "分钟");
            } else {
                holder.tv4.setData("持续时间", item.KeepHours + "小时" + item.KeepMinutes + "分钟");
            }
                holder.tv5.setData("报障描述", item.GzRemark);
                holder.tv6.setData("处理人", item.WbyNames);
            // The state icon is set only for the three listed remarks; any other value, or an
            // empty one, leaves the view with no background.
            holder.ivState.setBackgroundDrawable(null);
            if (!TextUtils.isEmpty(item.DoneRemark)) {
                // The three checks compare against distinct strings, so at most one of them
                // applies to a row.
                if ("误报".equals(item.DoneRemark)) {
                    holder.ivState.setBackgroundDrawable(getHostActivity().getResources().getDrawable(R.drawable.ic_wubao));
                }
                if ("转维修单".equals(item.DoneRemark)) {
                    holder.ivState.setBackgroundDrawable(getHostActivity().getResources().getDrawable(R.drawable.ic_to_repaired));
                }
                if ("已恢复".equals(item.DoneRemark)) {
                    holder.ivState.setBackgroundDrawable(getHostActivity().getResources().getDrawable(R.drawable.ic_resumed));
                }

            }

        }

        @Override
        public int getItemCount() {
            return GzList.size();
        }

        /**
         * Caches the views of one adapter_error_record_1 item. tv1 through tv6 are LeftRightView
         * rows that each take a label and a value through setData.
         */
        private class VH extends RecyclerView.ViewHolder {
            private TextView tvAddress;
            private TextView tvSource;
            private LeftRightView tv1;
            private LeftRightView tv2;
            private LeftRightView tv3;
            private LeftRightView tv4;
            private LeftRightView tv5;
            private LeftRightView tv6;
            private ImageView ivState;
            public VH(View itemView) {
                super(itemView);
                tvAddress = (TextView) itemView.findViewById(R.id.tv_address);
                tvSource = (TextView) itemView.findViewById(R.id.tv_source);
                tv1 = (LeftRightView) itemView.findViewById(R.id.tv_1);
                tv2 = (LeftRightView) itemView.findViewById(R.id.tv_2);
                tv3 = (LeftRightView) itemView.findViewById(R.id.tv_3);
                tv4 = (LeftRightView) itemView.findViewById(R.id.tv_4);
                tv5 = (LeftRightView) itemView.findViewById(R.id.tv_5);
                tv6 = (LeftRightView) itemView.findViewById(R.id.tv_6);
                ivState = (ImageView) itemView.findViewById(R.id.iv_state);
            }

        }
    }

}
