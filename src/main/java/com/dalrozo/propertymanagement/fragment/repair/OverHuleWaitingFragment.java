/*
 * Lists repair jobs waiting for an overhaul with paging, and adds a header button that opens the
 * completed overhaul records. onRefresh fetches page 1 through RepairApi.GetWxListWait and
 * replaces gzItems; onLoadMore requests the page after pageNum and appends it, incrementing
 * pageNum only on success. onProjectChanged reruns onRefresh so the list follows the selected
 * project. MyAdapter draws each job with the default project's name and a state badge chosen from
 * DoneRemark, and opens WorkRepairDetailFragment in a new activity when a row is tapped.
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
import com.dalrozo.propertymanagement.core.FragmentHolderActivity;
import com.dalrozo.propertymanagement.fragment.RecycleFragmentWithTitle;
import com.dalrozo.propertymanagement.fragment.work.partrepair.WorkRepairDetailFragment;
import com.dalrozo.propertymanagement.model.UserModel;
import com.dalrozo.propertymanagement.model.UserModelItf;
import com.dalrozo.propertymanagement.network.MyDisposableSubscriber;
import com.dalrozo.propertymanagement.network.RepairApi;
import com.dalrozo.propertymanagement.network.result.BaseResult;
import com.dalrozo.propertymanagement.network.result.repair.GetGzListResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 等待大修
 */
public class OverHuleWaitingFragment extends RecycleFragmentWithTitle {
    private MyAdapter adapter;
    /**
     * Last page appended. Refresh, and a failed refresh, both keep it at 1; each successful
     * load-more raises it by one.
     */
    private volatile int pageNum = 1;

    /**
     * Backing list read by MyAdapter for count and binding; refresh clears it and load-more
     * appends to it.
     */
    List<GetGzListResult.GzItem> gzItems = new ArrayList<>();

    public OverHuleWaitingFragment() {
        // Required empty public constructor
    }
    public static OverHuleWaitingFragment newInstance() {
        Bundle args = new Bundle();
        OverHuleWaitingFragment fragment = new OverHuleWaitingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleStr("等待大修");
        /*添加tvRight*/

        setPopOrFinish();
        // The right header text opens the overhaul record list via start, while row taps open a
        // new activity instead.
        tvRight.setText("大修记录");
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                start(OverHuleRecordFragment.newInstance());
            }
        });

        swipeTarget.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        adapter = new MyAdapter();
        swipeTarget.setAdapter(adapter);
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // Set before the request is built so that page 1 is fetched. PAGESIZE fixes the page
        // length for both refresh and load-more.
        pageNum = 1;
        addToList(RepairApi.GetWxListWait(UserModelItf.getInstance().getUserId()
                ,UserModelItf.getInstance().getYzGuid()
                ,1
                ,pageNum
                ,PAGESIZE).subscribeWith(new MyDisposableSubscriber<GetGzListResult>(getDialogController()) {
            @Override
            public void onServerFail(BaseResult baseResult) {
                toast(baseResult.des);
                // A failed refresh leaves paging at the first page, so a later load-more asks for
                // page 2.
                pageNum = 1;
                stopRefresh();
                swipeTarget.showError();
            }

            @Override
            public void onSuccess(GetGzListResult getGzListResult) {
                pageNum = 1;
                stopRefresh();
                // Cleared before the null check, so a response without GzList leaves an empty list
                // and checkEmpty receives zero items.
                gzItems.clear();
                swipeToLoadLayout.setLoadMoreEnabled(getGzListResult.HasMore);
                if (getGzListResult != null && getGzListResult.GzList != null){
                    gzItems.addAll(getGzListResult.GzList);
                }
                adapter.notifyDataSetChanged();
                checkEmpty(gzItems,swipeTarget);
            }
        }));
    }

    @Override
    public void onLoadMore() {
        // Passes pageNum + 1 without changing pageNum, so a failure leaves the counter as it was
        // and the page is retried. For example, with pageNum 3 the request asks for page 4, and
        // success makes pageNum 4.
        addToList(RepairApi.GetWxListWait(UserModelItf.getInstance().getUserId()
                ,UserModelItf.getInstance().getYzGuid()
                ,1
                ,pageNum + 1
                ,PAGESIZE).subscribeWith(new MyDisposableSubscriber<GetGzListResult>(getDialogController()) {
            @Override
            public void onServerFail(BaseResult baseResult) {
                toast(baseResult.des);
                // A failed load-more only toasts and stops loading; the rows already shown stay
                // and no error view appears.
                stopRefresh();
            }

            @Override
            public void onSuccess(GetGzListResult getGzListResult) {
                pageNum ++;
                stopRefresh();
                // Each page's HasMore decides whether load-more stays enabled for the next pull.
                swipeToLoadLayout.setLoadMoreEnabled(getGzListResult.HasMore);
                if (getGzListResult != null && getGzListResult.GzList != null){
                    gzItems.addAll(getGzListResult.GzList);
                }
                adapter.notifyDataSetChanged();
            }
        }));

    }

    @Override
    protected void onProjectChanged() {
        // Switching project reloads from page 1, so the new response replaces the previous
        // project's rows.
        onRefresh();
    }

    private class VH extends RecyclerView.ViewHolder{
        private RelativeLayout rlContainer;
        private TextView tvAddress;
        private TextView tvContinue;
        private TextView tvType;
        private TextView tvTime;
        private TextView tvPerson;
        private ImageView ivState;

        public VH(View itemView) {
            super(itemView);
            rlContainer = itemView.findViewById(R.id.rl_container);
            tvAddress = itemView.findViewById(R.id.tv_address);
            tvContinue = itemView.findViewById(R.id.tv_continue);
            tvType = itemView.findViewById(R.id.tv_type);
            tvTime = itemView.findViewById(R.id.tv_time);
            tvPerson = itemView.findViewById(R.id.tv_person);
            ivState = itemView.findViewById(R.id.iv_state);
            // INVISIBLE rather than GONE hides the continue label but keeps its space in the row
            // layout.
            tvContinue.setVisibility(View.INVISIBLE);
        }
    }

    private class MyAdapter extends RecyclerView.Adapter<VH>{

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new VH(LayoutInflater.from(getHostActivity()).inflate(R.layout.adapter_over_hule_waiting, parent, false));
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            GetGzListResult.GzItem item = gzItems.get(holder.getAdapterPosition());
            // The name prefix comes from the user's default project, not from the item, so every
            // row starts with the same project name before its own address and lift number.
            holder.tvAddress.setText(UserModel.getInstance().getDefaultProjectInfo().getYzName() + item.Address + item.InternalNum + "号梯");
            holder.tvType.setText(item.GzRemark);
            holder.tvTime.setText(item.GzTime);
            // Calling equals on the literal means a null DoneRemark falls to the else branch. Only
            // the exact value 未完成 gets the uncomplete badge; any other value gets un_repair.
            if ("未完成".equals(item.DoneRemark)) {
                holder.ivState.setBackgroundDrawable(getHostActivity().getResources().getDrawable(R.drawable.uncomplete));
            }else {
                holder.ivState.setBackgroundDrawable(getHostActivity().getResources().getDrawable(R.drawable.un_repair));
            }
            holder.rlContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens this job's repair detail in a new hosting activity rather than pushing
                    // it onto the current screen.
                    FragmentHolderActivity.startFragmentInNewActivity(getHostActivity(), WorkRepairDetailFragment.newInstance(item.GzGuid));
                }
            });
        }

        @Override
        public int getItemCount() {
            return gzItems.size();
        }
    }
}
