/*
 * Shows the completed repair records as a paged list, loaded through RepairApi.getRepairList in
 * pages of 15. A refresh replaces the shared data list and resets pageNum to 1, and load-more
 * appends the next page. The data list backs the RecyclerView adapter, so every change to it is
 * followed by notifyDataSetChanged. A refresh runs when the view is created, when the project
 * changes, and on a RepairRecordNeedRefresh event. Each row draws a three- or four-step progress
 * timeline, chosen by the size of the record's WxList; getFromList finds each step by name and
 * setState colours it by whether it has a time.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.core.MyEvent;
import com.dalrozo.propertymanagement.fragment.RecycleFragment;
import com.dalrozo.propertymanagement.model.UserModelItf;
import com.dalrozo.propertymanagement.network.MyDisposableSubscriber;
import com.dalrozo.propertymanagement.network.RepairApi;
import com.dalrozo.propertymanagement.network.result.BaseResult;
import com.dalrozo.propertymanagement.network.result.repair.GetRepairListResult;
import com.dalrozo.propertymanagement.view.RatingBar;

import java.util.ArrayList;
import java.util.List;

public class RepairRecordDoneFragment extends RecycleFragment {
    /**
     * The highest page loaded so far. onRefresh resets it to 1, and onLoadMore raises it only
     * after a successful response, so a failed load-more asks for the same page again next time.
     */
    private volatile int pageNum = 1;
    private MyAdapter adapter;
    /**
     * Rows shown by MyAdapter. The success callbacks change it and then notify the adapter, so
     * getItemCount and onBindViewHolder always read the list the adapter was last told about.
     */
    private List<GetRepairListResult.GzListBean> data = new ArrayList<>();
    private GetRepairListResult repairListResult;

    public static RepairRecordDoneFragment newInstance() {
        Bundle args = new Bundle();
        RepairRecordDoneFragment fragment = new RepairRecordDoneFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setSwipeBackEnable(false);
        swipeTarget.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        adapter = new MyAdapter();
        swipeTarget.setAdapter(adapter);
        // The first load runs only after the adapter is attached, so the success callback has an
        // adapter to notify.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // The reset comes before the request is built, so the call below always asks for page 1
        // with a page size of 15.
        pageNum = 1;
        addToList(RepairApi.getRepairList(
                UserModelItf.getInstance().getUserId(),
                UserModelItf.getInstance().getYzGuid(), 1, 0, pageNum, 15

        )
                .subscribeWith(new MyDisposableSubscriber<GetRepairListResult>(getDialogController()) {

                    @Override
                    public void onServerFail(BaseResult baseResult) {
                        // On failure the server's des message is shown, the refresh indicator
                        // stops and the list switches to its error state; the rows already in data
                        // are kept.
                        toast(baseResult.des);
                        stopRefresh();
                        swipeTarget.showError();

                    }

                    @Override
                    public void onSuccess(GetRepairListResult getRepairListResult) {
                        stopRefresh();
                        // Clearing before addAll makes a refresh replace the rows rather than add
                        // to them; checkEmpty then looks at the new contents.
                        data.clear();
                        repairListResult = getRepairListResult;
                        data.addAll(repairListResult.GzList);
                        adapter.notifyDataSetChanged();
                        checkEmpty(data, swipeTarget);

                    }
                }));

    }

    @Override
    public void onLoadMore() {
        // Asks for the page after the last one loaded. For example, after a refresh pageNum is 1,
        // so this requests page 2, and a success sets pageNum to 2.
        addToList(RepairApi.getRepairList(
                UserModelItf.getInstance().getUserId(),
                UserModelItf.getInstance().getYzGuid(), 1, 0, pageNum + 1, 15

        )
                .subscribeWith(new MyDisposableSubscriber<GetRepairListResult>(getDialogController()) {

                    @Override
                    public void onServerFail(BaseResult baseResult) {
                        // A failed load-more shows the message and stops the indicator but does
                        // not switch to the error state, so the rows already loaded stay visible.
                        toast(baseResult.des);
                        stopRefresh();

                    }

                    @Override
                    public void onSuccess(GetRepairListResult getRepairListResult) {
                        stopRefresh();
                        // pageNum is raised here and not when the request is sent, so it only
                        // counts pages that actually arrived.
                        ++pageNum;
                        data.addAll(getRepairListResult.GzList);
                        adapter.notifyDataSetChanged();

                    }
                }));
    }

    @Override
    protected void onProjectChanged() {
        // A project change reloads from page 1, so no rows from the previous project stay in the
        // list.
        onRefresh();
    }


    private class MyAdapter extends RecyclerView.Adapter<VH> {

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {

            return new VH(LayoutInflater.from(getHostActivity()).inflate(R.layout.adapter_repair_done, parent, false));
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            // The row is read by the holder's adapter position, and it is captured as final so the
            // click listener below opens the record this row was bound to.
            final GetRepairListResult.GzListBean item = data.get(holder.getAdapterPosition());

            holder.llContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startFragmentAcitivty(RepairOverHaulDetailFragment.newInstance(item.GzGuid));

                }
            });
            // Owner name, address and internal number are joined with no separator before the
            // fixed suffix.
            holder.tvAddress.setText(item.YzName + item.Address + item.InternalNum + "号梯");

            holder.tvErrorType.setText(item.GzType);

            holder.tvErrorTime.setText(item.GzTime);

            // The rating bar is display-only; it is made non-clickable here and disabled when the
            // holder is created.
            holder.rbar1.setStar(item.Score1);

            holder.rbar1.setClickable(false);

            // Appending an empty string turns the score into a String, so the String overload of
            // setText is used and the value is never looked up as a resource id.
            holder.tvRepairScore.setText(item.Score2 + "");
            // The number of steps decides the timeline layout: three steps hide the fourth column,
            // four steps show it, and any other size leaves the timeline views untouched.
            List<GetRepairListResult.WxListBean> temp = item.WxList;
            GetRepairListResult.WxListBean state1 = null;
            if (temp.size() == 3) {
                holder.llState4.setVisibility(View.GONE);
                holder.viewLine.setVisibility(View.INVISIBLE);
                state1 = getFromList("人工报障", temp);
                GetRepairListResult.WxListBean state2 = getFromList("S级预警", temp);
                GetRepairListResult.WxListBean state3 = getFromList("故障维修", temp);
                GetRepairListResult.WxListBean state4 = getFromList("维修评价", temp);
                if (null != state1) {
                    setState(state1, holder.ivStep1, holder.tvStep1Time);
                    holder.tvState1Des.setText("人工报障");
                }
                // 人工报障 and S级预警 share the first slot; if both are present, S级预警 wins because it is
                // written last.
                if (null != state2) {
                    setState(state2, holder.ivStep1, holder.tvStep1Time);
                    holder.tvState1Des.setText("S级预警");
                }

                if (null != state3) {
                    setState(state3, holder.ivStep2, holder.tvStep2Time);
                    holder.tvState2Des.setText("故障维修");
                }
                if (null != state4) {
                    // The last step is handled here instead of through setState so its visibility
                    // can change. INVISIBLE keeps the view's space, and the two-line placeholder
                    // gives it the same height as a filled-in time.
                    if (TextUtils.isEmpty(state4.Time)) {
                        holder.tvStep3Time.setText("未完成\n未完成");
                        holder.tvStep3Time.setVisibility(View.INVISIBLE);
                        holder.ivStep3.setBackgroundDrawable(getHostActivity().getResources().getDrawable(R.drawable.state_undo));
                    } else {
                        // Each space becomes a line break, so a date followed by a clock time
                        // shows on two lines.
                        holder.tvStep3Time.setText(state4.Time.replaceAll(" ", "\n"));
                        holder.tvStep3Time.setVisibility(View.VISIBLE);
                        holder.ivStep3.setBackgroundDrawable(getHostActivity().getResources().getDrawable(R.drawable.state_done));

                    }
                    holder.tvStep3Des.setText("维修评价");
                }
            } else if (temp.size() == 4) {
                holder.llState4.setVisibility(View.VISIBLE);
                holder.viewLine.setVisibility(View.VISIBLE);
                state1 = getFromList("人工报障", temp);
                GetRepairListResult.WxListBean state2 = getFromList("S级预警", temp);
                GetRepairListResult.WxListBean state3 = getFromList("故障维修", temp);
                GetRepairListResult.WxListBean state4 = getFromList("采购审批", temp);
                GetRepairListResult.WxListBean state5 = getFromList("维修评价", temp);

                if (null != state1) {
                    setState(state1, holder.ivStep1, holder.tvStep1Time);
                    holder.tvState1Des.setText("人工报障");
                }
                if (null != state2) {
                    setState(state2, holder.ivStep1, holder.tvStep1Time);
                    holder.tvState1Des.setText("S级预警");
                }

                if (null != state3) {
                    setState(state3, holder.ivStep2, holder.tvStep2Time);
                    holder.tvState2Des.setText("故障维修");
                }
                if (null != state4) {
                    setState(state4, holder.ivStep3, holder.tvStep3Time);
                    // setState never changes visibility, so this undoes the INVISIBLE state a
                    // recycled holder may still have from the three-step branch.
                    holder.tvStep3Time.setVisibility(View.VISIBLE);
                    holder.tvStep3Des.setText("采购审批");
                }

                if (null != state5) {
                    if (TextUtils.isEmpty(state5.Time)) {
                        holder.tvStep4Time.setText("未完成\n未完成");
                        holder.tvStep4Time.setVisibility(View.INVISIBLE);
                        holder.ivStep4.setBackgroundDrawable(getHostActivity().getResources().getDrawable(R.drawable.state_undo));
                    } else {
                        holder.tvStep4Time.setText(state5.Time.replaceAll(" ", "\n"));
                        holder.tvStep4Time.setVisibility(View.VISIBLE);
                        holder.ivStep4.setBackgroundDrawable(getHostActivity().getResources().getDrawable(R.drawable.state_done));

                    }
                    holder.tvStep4Des.setText("维修评价");
                }
            }
        }

        @Override
        public int getItemCount() {
            return data.size();
        }
    }


    /**
     * Caches each row's views once per holder, so binding does no view lookups.
     */
    private class VH extends RecyclerView.ViewHolder {
        private LinearLayout llContainer;
        private TextView tvAddress, tvStep1Time;
        private View ivStep1;
        private TextView tvState1Des, tvStep2Time;
        private View ivStep2;
        private TextView tvState2Des, tvStep3Time;
        private View ivStep3, viewLine;
        private TextView tvStep3Des;
        private LinearLayout llState4;
        private TextView tvStep4Time;
        private View ivStep4;
        private TextView tvStep4Des, tvErrorType, tvErrorTime;
        private RatingBar rbar1;
        private TextView tvRepairScore;

        public VH(View itemView) {
            super(itemView);
            llContainer = (LinearLayout) itemView.findViewById(R.id.ll_container);
            tvAddress = (TextView) itemView.findViewById(R.id.tv_address);
            tvStep1Time = (TextView) itemView.findViewById(R.id.tv_step1_time);
            ivStep1 = itemView.findViewById(R.id.iv_step1);
            tvState1Des = (TextView) itemView.findViewById(R.id.tv_state1_des);
            tvStep2Time = (TextView) itemView.findViewById(R.id.tv_step2_time);
            ivStep2 = itemView.findViewById(R.id.iv_step2);
            tvState2Des = (TextView) itemView.findViewById(R.id.tv_state2_des);
            tvStep3Time = (TextView) itemView.findViewById(R.id.tv_step3_time);
            ivStep3 = itemView.findViewById(R.id.iv_step3);
            viewLine = itemView.findViewById(R.id.view_line);
            tvStep3Des = (TextView) itemView.findViewById(R.id.tv_step3_des);
            llState4 = (LinearLayout) itemView.findViewById(R.id.ll_state4);
            tvStep4Time = (TextView) itemView.findViewById(R.id.tv_step4_time);
            ivStep4 = itemView.findViewById(R.id.iv_step4);
            tvStep4Des = (TextView) itemView.findViewById(R.id.tv_step4_des);
            tvErrorType = (TextView) itemView.findViewById(R.id.tv_error_type);
            tvErrorTime = (TextView) itemView.findViewById(R.id.tv_error_time);
            rbar1 = (RatingBar) itemView.findViewById(R.id.rbar_1);
            tvRepairScore = (TextView) itemView.findViewById(R.id.tv_repair_score);
            // Disabling the rating bar here, together with setClickable(false) during binding,
            // keeps the user from changing the displayed score.
            rbar1.setEnabled(false);
        }
    }

    /**
     * Draws one timeline step. TextUtils.isEmpty treats a null time the same as an empty one: the
     * time text is cleared and the undo drawable is used. Otherwise spaces become line breaks and
     * the done drawable is used. Visibility is left unchanged.
     */
    private void setState(GetRepairListResult.WxListBean state, View target, TextView tvTime) {
        if (TextUtils.isEmpty(state.Time)) {
            tvTime.setText("");
            target.setBackgroundDrawable(getHostActivity().getResources().getDrawable(R.drawable.state_undo));
        } else {
            tvTime.setText(state.Time.replaceAll(" ", "\n"));
            target.setBackgroundDrawable(getHostActivity().getResources().getDrawable(R.drawable.state_done));
        }
    }

    /**
     * Scans the list in order and returns the first step whose Name equals the given name, or null
     * if none match. Calling equals on the literal keeps a null Name from throwing.
     */
    private GetRepairListResult.WxListBean getFromList(String name, List<GetRepairListResult.WxListBean> all) {
        for (GetRepairListResult.WxListBean bean : all) {
            if (name.equals(bean.Name)) {
                return bean;
            }
        }
        return null;
    }

    @Override
    public void onMainThreadEvent(MyEvent noEvent) {
        super.onMainThreadEvent(noEvent);
        switch (noEvent.getTag()) {
            // Another screen can post this event to reload the list from page 1.
            case RepairRecordNeedRefresh:
                onRefresh();
                break;
        }
    }
}
