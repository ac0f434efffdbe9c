/*
 * Lists the S-level lift warnings that MaintenanceApi.GetLiftWarnList_AfterWb returns for one id,
 * one card per warning, with no paging. The id arrives as an argument and is read in
 * onViewCreated, and each pull-to-refresh repeats the same request. A successful reply replaces
 * the data list that MyAdapter binds. A failure keeps the old rows and shows the error state. Each
 * card's action row depends on isMain and on whether the warning is still open.
 */
package com.dalrozo.propertymanagement.fragment.maintencance;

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
import com.dalrozo.propertymanagement.network.MaintenanceApi;
import com.dalrozo.propertymanagement.network.MyDisposableSubscriber;
import com.dalrozo.propertymanagement.network.result.BaseResult;
import com.dalrozo.propertymanagement.network.result.liftstatus.GetLiftWarnListSjyjResult;

import java.util.ArrayList;
import java.util.List;

public class ErrorSWarnOfLiftAfterMaintanceFragment extends RecycleFragmentWithTitle{

    /**
     * Rows read by MyAdapter; they are replaced in full on each successful refresh.
     */
    private List<GetLiftWarnListSjyjResult.ListBean> data = new ArrayList<>();
    private MyAdapter adapter;
    private String wbGuid;

    /**
     * The id is stored under the key liftID, and onViewCreated reads the same key, so the two must
     * change together.
     */
    public static ErrorSWarnOfLiftAfterMaintanceFragment newInstance(String wbGuid) {
        Bundle args = new Bundle();
        args.putString("liftID", wbGuid);
        ErrorSWarnOfLiftAfterMaintanceFragment fragment = new ErrorSWarnOfLiftAfterMaintanceFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // It is read before the onRefresh call below, so the first request already has the id.
        wbGuid = getArguments().getString("liftID");
        setPopOrFinish();
        setTitleStr("S级预警");
        swipeToLoadLayout.setLoadMoreEnabled(false);
        swipeTarget.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        adapter = new MyAdapter();
        swipeTarget.setAdapter(adapter);
        swipeToLoadLayout.setLoadMoreEnabled(false);
        onRefresh();
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    public void onRefresh() {
        // There is no paging: the whole list for wbGuid comes back in one reply, which is why
        // onLoadMore is empty and load-more stays off.
        addToList(MaintenanceApi.GetLiftWarnList_AfterWb(wbGuid)
                .subscribeWith(new MyDisposableSubscriber<GetLiftWarnListSjyjResult>(getDialogController()) {
                    @Override
                    public void onServerFail(BaseResult baseResult) {
                        toast(baseResult.des);
                        stopRefresh();
                        // A failure keeps any earlier rows in data but switches the list to its
                        // error display.
                        swipeTarget.showError();
                    }

                    @Override
                    public void onSuccess(GetLiftWarnListSjyjResult getLiftWarnListSjyjResult) {
                        // The spinner is stopped before the list is swapped. checkEmpty then sees
                        // the new rows, so an empty reply shows the empty state.
                        stopRefresh();
                        data.clear();
                        data.addAll(getLiftWarnListSjyjResult.list);
                        adapter.notifyDataSetChanged();
                        checkEmpty(data,swipeTarget);
                    }
                }));
    }

    private class VH extends RecyclerView.ViewHolder {
        private TextView tvAddress;
        private TextView tvType;
        private TextView tvSource;
        private LinearLayout llCode;
        private TextView tvCode;
        private TextView tvTime;
        private TextView tvContinue;
        private TextView tvRecentErrorTime;
        private TextView tvDes;
        private LinearLayout llAction;
        private RelativeLayout rlReward;
        private RelativeLayout rlNoAct;
        private RelativeLayout rlToRepair;
        private ImageView ivState;

        public VH(View itemView) {
            super(itemView);
            tvAddress = (TextView) itemView.findViewById(R.id.tv_address);
            tvType = (TextView) itemView.findViewById(R.id.tv_type);
            tvSource = (TextView) itemView.findViewById(R.id.tv_source);
            llCode = (LinearLayout) itemView.findViewById(R.id.ll_code);
            tvCode = (TextView) itemView.findViewById(R.id.tv_code);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
            tvContinue = (TextView) itemView.findViewById(R.id.tv_continue);
            tvRecentErrorTime = (TextView) itemView.findViewById(R.id.tv_recent_error_time);
            tvDes = (TextView) itemView.findViewById(R.id.tv_des);
            llAction = (LinearLayout) itemView.findViewById(R.id.ll_action);
            rlReward = (RelativeLayout) itemView.findViewById(R.id.rl_reward);
            rlNoAct = (RelativeLayout) itemView.findViewById(R.id.rl_no_act);
            rlToRepair = (RelativeLayout) itemView.findViewById(R.id.rl_to_repair);
            ivState = (ImageView) itemView.findViewById(R.id.iv_state);
            // This only sets the starting state for a new holder. onBindViewHolder sets llAction
            // again for each item because holders are reused.
            if (isMain){
                llAction.setVisibility(View.VISIBLE);
                rlNoAct.setVisibility(View.GONE);
            }else{
                llAction.setVisibility(View.GONE);
            }
        }
    }

    private class MyAdapter extends RecyclerView.Adapter<VH> {

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new VH(LayoutInflater.from(getHostActivity()).inflate(R.layout.adapter_s_warn, parent, false));
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            GetLiftWarnListSjyjResult.ListBean item = data.get(holder.getAdapterPosition());
            // Address, internal number and a fixed suffix are joined with string concatenation, so
            // a null field shows as the text null.
            holder.tvAddress.setText(item.address+item.internalNum+"号梯");
            holder.tvSource.setText(item.gzResource);
            holder.tvType.setText(item.gzType);
            holder.tvCode.setText(item.gzCode);
            holder.tvTime.setText(item.gzTime);
            // keepMinutes gets a min suffix, and happenTimes gets a fixed suffix that marks a
            // 30-day window.
            holder.tvContinue.setText(item.keepMinutes+"min");
            holder.tvRecentErrorTime.setText(item.happenTimes+"次  (30天内)");
            holder.tvDes.setText(item.gzRemark);
            // Only this exact literal marks an open warning. Any other doneRemark, including null,
            // gets the handled icon and hides the actions. The literal is on the left so that a
            // null doneRemark does not throw.
            if ("未处理".equals(item.doneRemark)){
                holder.ivState.setImageResource(R.drawable.undeal);
                // a recycled holder may have had its actions hidden by a handled item
                holder.llAction.setVisibility(isMain ? View.VISIBLE : View.GONE);
            }else{
                holder.ivState.setImageResource(R.drawable.dealed);
                holder.llAction.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return data.size();
        }
    }

}
