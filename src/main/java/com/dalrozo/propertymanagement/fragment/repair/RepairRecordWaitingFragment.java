/*
 * Shows a paged list of pending repair records for the current user and project, loaded through
 * RepairApi.GetWxListWait. onViewCreated installs the RecyclerView and adapter and then calls
 * onRefresh. onRefresh reloads page 1 and replaces gzItems; onLoadMore asks for the page after
 * pageNum and appends to gzItems. The adapter reads gzItems directly, so each callback changes the
 * list first and then notifies the adapter. A project change or a RepairRecordNeedRefresh event
 * starts a reload from page 1, and tapping a row opens that record's detail screen in a new
 * activity.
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
import com.dalrozo.propertymanagement.core.FragmentHolderActivity;
import com.dalrozo.propertymanagement.core.MyEvent;
import com.dalrozo.propertymanagement.fragment.RecycleFragment;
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
 * 报修记录 待修
 */

public class RepairRecordWaitingFragment extends RecycleFragment {
    /**
     * Takes no parameters and stores an empty bundle, because the user and project are read from
     * UserModelItf when each request is made.
     */
    public static RepairRecordWaitingFragment newInstance() {
        Bundle args = new Bundle();
        RepairRecordWaitingFragment fragment = new RepairRecordWaitingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private MyAdapter adapter;
    /**
     * Number of the last page merged into gzItems, starting at 1. Refresh resets it to 1, and a
     * load-more raises it only when the request succeeds, so a failed load-more retries the same
     * page.
     */
    private volatile int pageNum = 1;
    /**
     * Backing list shared by both request callbacks and the adapter; refresh clears and refills
     * it, while load-more only appends.
     */
    List<GetGzListResult.GzItem> gzItems = new ArrayList<>();

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setSwipeBackEnable(false);
        swipeTarget.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        adapter = new MyAdapter();
        swipeTarget.setAdapter(adapter);
        // The adapter must already be set, since the refresh callback notifies it.
        onRefresh();
    }


    @Override
    public void onRefresh() {
        // Reset before the request so that this call asks for page 1.
        pageNum = 1;
        addToList(RepairApi.GetWxListWait(UserModelItf.getInstance().getUserId()
                , UserModelItf.getInstance().getYzGuid(), 0, pageNum, PAGESIZE)
                .subscribeWith(new MyDisposableSubscriber<GetGzListResult>
                        (this.getDialogController()) {
                    @Override
                    public void onServerFail(BaseResult baseResult) {
                        toast(baseResult.des);
                        pageNum = 1;
                        stopRefresh();
                        // The earlier rows stay in gzItems; only the list's error state is shown.
                        swipeTarget.showError();
                    }

                    @Override
                    public void onSuccess(GetGzListResult getGzListResult) {
                        pageNum = 1;
                        stopRefresh();
                        // Clearing before the add makes a refresh replace the rows instead of
                        // repeating them below the old ones.
                        gzItems.clear();
                        // Load-more stays enabled only while the server reports further pages.
                        swipeToLoadLayout.setLoadMoreEnabled(getGzListResult.HasMore);
                        if (getGzListResult != null && getGzListResult.GzList != null)
                            gzItems.addAll(getGzListResult.GzList);
                        adapter.notifyDataSetChanged();
                        // Runs after the notify so that the empty state matches the list just
                        // shown.
                        checkEmpty(gzItems, swipeTarget);
                    }
                }));

    }

    @Override
    public void onLoadMore() {
        // Asks for the next page without moving pageNum yet. For example, with pages 1 and 2
        // loaded, pageNum is 2, this call requests 3, and pageNum becomes 3 only in onSuccess.
        addToList(RepairApi.GetWxListWait(UserModelItf.getInstance().getUserId()
                , UserModelItf.getInstance().getYzGuid(), 0, pageNum + 1, PAGESIZE)
                .subscribeWith(new MyDisposableSubscriber<GetGzListResult>
                        (this.getDialogController()) {
                    @Override
                    public void onServerFail(BaseResult baseResult) {
                        toast(baseResult.des);
                        // pageNum is left unchanged, so the next pull asks for the same page
                        // again.
                        stopRefresh();
                    }

                    @Override
                    public void onSuccess(GetGzListResult getGzListResult) {
                        ++pageNum;
                        stopRefresh();
                        swipeToLoadLayout.setLoadMoreEnabled(getGzListResult.HasMore);
                        if (getGzListResult != null && getGzListResult.GzList != null)
                            gzItems.addAll(getGzListResult.GzList);
                        // No empty check is made here, because a load-more only ever adds rows.
                        adapter.notifyDataSetChanged();
                    }
                }));
    }


    @Override
    protected void onProjectChanged() {
        // A different project invalidates every row, so the list is reloaded from page 1.
        onRefresh();
    }

    @Override
    public void onMainThreadEvent(MyEvent noEvent) {
        super.onMainThreadEvent(noEvent);
        // Only RepairRecordNeedRefresh is handled here; any other tag goes only to the superclass.
        switch (noEvent.getTag()) {
            case RepairRecordNeedRefresh:
                onRefresh();
                break;
        }
    }

    private class MyAdapter extends RecyclerView.Adapter<VH> {


        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new VH(LayoutInflater.from(getHostActivity()).inflate(R.layout.adapter_repair_waiting, parent, false));
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            // Reads the row through getAdapterPosition, and the click listener captures this item
            // for use later.
            final GetGzListResult.GzItem item = gzItems.get(holder.getAdapterPosition());
            // Joins the default project's name, the item's Address, its InternalNum and the 号梯
            // suffix with no separators between them.
            holder.tvAddress.setText(UserModel.getInstance().getDefaultProjectInfo().getYzName()
                    + item.Address + item.InternalNum + "号梯");
            holder.tvType.setText(item.GzRemark);
            holder.tvTime.setText(item.GzTime);
            holder.tvContinue.setText(item.FinishRemark);
            holder.rlContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes GzGuid so that the detail screen loads this exact record.
                    FragmentHolderActivity.startFragmentInNewActivity(getHostActivity(), WorkRepairDetailFragment.newInstance(item.GzGuid));
                }
            });
        }

        @Override
        public int getItemCount() {
            return gzItems.size();
        }
    }

    private class VH extends RecyclerView.ViewHolder {

        private RelativeLayout rlContainer;

        private TextView tvAddress;
        private TextView tvContinue;
        private TextView tvType;
        private TextView tvTime;
        private LinearLayout llMember;
        private TextView tvPerson;
        private ImageView ivState;


        public VH(View view) {
            super(view);
            rlContainer = (RelativeLayout) view.findViewById(R.id.rl_container);
            tvAddress = (TextView) view.findViewById(R.id.tv_address);
            tvContinue = (TextView) view.findViewById(R.id.tv_continue);
            tvType = (TextView) view.findViewById(R.id.tv_type);
            tvTime = (TextView) view.findViewById(R.id.tv_time);
            llMember = (LinearLayout) view.findViewById(R.id.ll_member);
            tvPerson = (TextView) view.findViewById(R.id.tv_person);
            ivState = (ImageView) view.findViewById(R.id.iv_state);

            // Set once per holder, so tvContinue stays hidden on every row even though
            // onBindViewHolder writes text into it.
            tvContinue.setVisibility(View.INVISIBLE);
            // Every row shows the same waiting icon, because it is set once in the holder and
            // never changed by the adapter.
            ivState.setBackgroundDrawable(getHostActivity().getResources().getDrawable(R.drawable.ic_wait_repair));

            llMember.setVisibility(View.GONE);
        }
    }
}
