/*
 * Shows paged fault records for one lift, whose id comes from the LIFTID argument, in a vertical
 * list. Records come from RepairApi.GetGzListV4 with fixed arguments 1 and "2" besides the page
 * number and PAGESIZE. onRefresh fetches page 1 and replaces GzList. onLoadMore fetches page
 * mPageNum + 1 and appends, advancing mPageNum only on success. After each successful reply the
 * server's HasMore flag turns load-more on or off. onProjectChanged simply reruns onRefresh.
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

public class ErrorPart1Fragment extends RecycleFragment {

    private static final String LIFTID = "LIFTID";
    private String liftId;

    /**
     * Holds the last page loaded successfully. It starts at 1 and every successful refresh resets
     * it to 1.
     */
    private volatile int mPageNum = 1;
    private MyAdapter adapter;
    /**
     * Backing list read directly by MyAdapter. Refresh replaces its contents and load-more appends
     * to it.
     */
    private List<GetGzListResult.GzItem> GzList = new ArrayList<>();

    public static ErrorPart1Fragment newInstance(String liftId) {
        Bundle args = new Bundle();
        args.putString(LIFTID, liftId);
        ErrorPart1Fragment fragment = new ErrorPart1Fragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        // If no LIFTID was stored, liftId falls back to an empty string, and that empty id is sent
        // with each request.
        liftId = bundle.getString(LIFTID, "");
        setSwipeBackEnable(false);
        swipeTarget.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        adapter = new MyAdapter();
        swipeTarget.setAdapter(adapter);
        onRefresh();
    }

    @Override
    protected void onProjectChanged() {
        onRefresh();
    }

    @Override
    public void onLoadMore() {
        // Requests the page after the last one loaded. After a refresh mPageNum is 1, so this asks
        // for page 2. Success makes it 2. A failure leaves it at 1, so the next load-more asks for
        // page 2 again.
        addToList(RepairApi.GetGzListV4(
                UserModelItf.getInstance().getUserId(),
                UserModelItf.getInstance().getYzGuid(),
                liftId, 1, mPageNum + 1, PAGESIZE, "2")
                .subscribeWith(new MyDisposableSubscriber<GetGzListResult>(getDialogController()) {
                    @Override
                    public void onServerFail(BaseResult baseResult) {
                        swipeToLoadLayout.setLoadingMore(false);
                        toast(baseResult.des);
                    }

                    @Override
                    public void onSuccess(GetGzListResult getGzListResult) {
                        swipeToLoadLayout.setLoadingMore(false);
                        // A false HasMore turns load-more off until a later refresh reply turns it
                        // back on.
                        swipeToLoadLayout.setLoadMoreEnabled(getGzListResult.HasMore);
                        mPageNum++;
                        if (getGzListResult != null && getGzListResult.GzList != null) {
                            // A reply with no GzList adds nothing, yet mPageNum has already
                            // advanced above, so that page counts as loaded.
                            GzList.addAll(getGzListResult.GzList);
                        }
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                }));
    }

    @Override
    public void onRefresh() {
        addToList(RepairApi.GetGzListV4(
                UserModelItf.getInstance().getUserId(),
                UserModelItf.getInstance().getYzGuid(),
                liftId, 1, 1, PAGESIZE, "2")
                .subscribeWith(new MyDisposableSubscriber<GetGzListResult>(getDialogController()) {
                    @Override
                    public void onServerFail(BaseResult baseResult) {
                        // A failed refresh stops the spinner, shows the server's des text and puts
                        // the list in its error state. GzList itself is left unchanged.
                        swipeToLoadLayout.setRefreshing(false);
                        toast(baseResult.des);
                        swipeTarget.showError();
                    }

                    @Override
                    public void onSuccess(GetGzListResult getGzListResult) {
                        swipeToLoadLayout.setRefreshing(false);
                        swipeToLoadLayout.setLoadMoreEnabled(getGzListResult.HasMore);
                        // Resetting the page and clearing before adding means a refresh after
                        // several load-mores starts over from page 1, with no duplicate rows.
                        mPageNum = 1;
                        GzList.clear();
                        if (getGzListResult != null && getGzListResult.GzList != null) {
                            GzList.addAll(getGzListResult.GzList);
                        }
                        adapter.notifyDataSetChanged();
                        // checkEmpty runs after notify, so it sees the list as just replaced.
                        checkEmpty(GzList, swipeTarget);
                    }
                }));
    }

    private class VH extends RecyclerView.ViewHolder {
        private TextView tvAddress;
        private TextView tvSource;
        private LeftRightView tv1, tv2, tv3, tv4, tv5, tv6;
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

    private class MyAdapter extends RecyclerView.Adapter<VH> {

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new VH(LayoutInflater.from(getHostActivity()).inflate(R.layout.adapter_error_record_1, parent, false));
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            GetGzListResult.GzItem item = GzList.get(holder.getAdapterPosition());
            // The row title is LiftAddress followed by 号梯.
            holder.tvAddress.setText(item.LiftAddress + "号梯");
            holder.tvSource.setText(item.GzResource);
            holder.tv1.setData("报障类型", item.GzType);
            holder.tv2.setData("报障代码", item.GzCode);
            holder.tv3.setData("开始时间", item.GzTime);
            // The duration leaves out zero hours, for example 45分钟 or 2小时45分钟.
            holder.tv4.setData("持续时间", (item.KeepHours == 0 ? "" : item.KeepHours + "小时") + item.KeepMinutes + "分钟");
            // Each LeftRightView row pairs a fixed label with the item's field value.
            holder.tv5.setData("报障描述", item.GzRemark);
            holder.tv6.setData("处理人", item.WbyNames);
            // ivState is set only on these three exact DoneRemark values. Other values, or an
            // empty one, leave the background cleared.
            holder.ivState.setBackgroundDrawable(null);
            // Holders are reused, so the clear just above matters. Without it, a row with no
            // matching DoneRemark would keep the badge of the item it showed before.
            if (!TextUtils.isEmpty(item.DoneRemark)) {

                // These are separate ifs, but the three values differ, so at most one badge is set
                // for a row.
                if ("误报".equals(item.DoneRemark)) {
                    holder.ivState.setBackgroundDrawable(getHostActivity().getResources().getDrawable(R.drawable.ic_noaction));
                }
                if ("已反馈".equals(item.DoneRemark)) {
                    holder.ivState.setBackgroundDrawable(getHostActivity().getResources().getDrawable(R.drawable.ic_rewarded));
                }
                if ("已处理".equals(item.DoneRemark)) {
                    holder.ivState.setBackgroundDrawable(getHostActivity().getResources().getDrawable(R.drawable.dealed));
                }
            }

        }

        @Override
        public int getItemCount() {
            // The count follows GzList, so it grows with each load-more and resets on refresh.
            return GzList.size();
        }
    }
}
