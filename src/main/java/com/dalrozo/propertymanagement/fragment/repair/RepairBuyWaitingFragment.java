/*
 * Shows a paged list of part purchase items from RepairApi.GetPjcgList, filtered by a done flag
 * taken from the fragment arguments. onRefresh loads page 1 and replaces the contents of ycList,
 * while onLoadMore asks for the page after mPageNum and appends to it. The inner adapter reads
 * ycList by position, so every change to the list is followed by notifyDataSetChanged. A reload is
 * triggered on view creation, on a project change and on the FinishApplyPurchase event, and
 * tapping a row opens PartDetailFragment in a new activity.
 */
package com.dalrozo.propertymanagement.fragment.repair;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.core.EventTag;
import com.dalrozo.propertymanagement.core.FragmentHolderActivity;
import com.dalrozo.propertymanagement.core.MyEvent;
import com.dalrozo.propertymanagement.fragment.RecycleFragment;
import com.dalrozo.propertymanagement.model.UserModel;
import com.dalrozo.propertymanagement.network.MyDisposableSubscriber;
import com.dalrozo.propertymanagement.network.RepairApi;
import com.dalrozo.propertymanagement.network.result.BaseResult;
import com.dalrozo.propertymanagement.network.result.repair.GetPjcgListResult;

import java.util.ArrayList;
import java.util.List;

public class RepairBuyWaitingFragment extends RecycleFragment {
    /**
     * Bundle key for the done flag; newInstance writes it and onViewCreated reads it back.
     */
    private static final String ISDONE = "ISDONE";
    private YearAdapter adapter;
    /**
     * Backing list shared by both loaders and YearAdapter: a refresh refills it, a load-more
     * appends to it.
     */
    List<GetPjcgListResult.PartItem> ycList = new ArrayList<>();
    /**
     * Sent to the server as 1 when true and 0 when false.
     */
    private boolean isDone = false;
    /**
     * Number of the last page loaded; it starts at 1 and only grows after a successful load-more.
     */
    private volatile int mPageNum = 1;

    /**
     * The flag goes into the arguments so that it is still there when the framework re-creates the
     * fragment.
     */
    public static RepairBuyWaitingFragment newInstance(boolean isDone) {
        Bundle args = new Bundle();
        args.putBoolean(ISDONE, isDone);
        RepairBuyWaitingFragment fragment = new RepairBuyWaitingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setSwipeBackEnable(false);
        swipeTarget.setLayoutManager(new LinearLayoutManager(getHostActivity()));
        adapter = new YearAdapter();
        swipeTarget.setAdapter(adapter);
        // Must be read before onRefresh below, because the request encodes it.
        isDone = getArguments().getBoolean(ISDONE);
        onRefresh();
    }

    @Override
    protected void onProjectChanged() {
        onRefresh();
    }

    @Override
    public void onMainThreadEvent(MyEvent noEvent) {
        super.onMainThreadEvent(noEvent);
        // PurchaseApplyFragment posts this tag once an application is stored.
        if (noEvent.getTag() == EventTag.FinishApplyPurchase) {
            onRefresh();
        }
    }

    @Override
    public void onRefresh() {
        // Reset at once, so a load-more started before this response arrives asks for page 2.
        mPageNum = 1;
        addToList(RepairApi.GetPjcgList(UserModel.getInstance().getUserId(), UserModel.getInstance().getYzGuid(), isDone ? 1 : 0, 1, PAGESIZE).subscribeWith(new MyDisposableSubscriber<GetPjcgListResult>(getDialogController()) {
            @Override
            public void onServerFail(BaseResult baseResult) {
                stopRefresh();
                if (!TextUtils.isEmpty(baseResult.des)) {
                    toast(baseResult.des);
                }
                // The existing items stay in ycList; only the list view switches to its error
                // state.
                swipeTarget.showError();
            }

            @Override
            public void onSuccess(GetPjcgListResult pjResult) {
                stopRefresh();
                // Load-more stays on only while the server reports further pages.
                swipeToLoadLayout.setLoadMoreEnabled(pjResult.HasMore);
                mPageNum = 1;
                // Cleared first so a refresh replaces the items instead of appending; a null
                // PjList leaves the list empty.
                ycList.clear();
                if (pjResult != null && pjResult.PjList != null) {
                    ycList.addAll(pjResult.PjList);
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                } else {
                    // Only reached when no adapter exists yet; the layout manager and adapter are
                    // then set up here.
                    adapter = new YearAdapter();
                    swipeTarget.setLayoutManager(new LinearLayoutManager(getHostActivity()));
                    swipeTarget.setAdapter(adapter);
                }
                // Runs after the list is refilled, so the empty check sees the new count.
                checkEmpty(ycList, swipeTarget);
            }
        }));
    }

    @Override
    public void onLoadMore() {
        // Asks for the page after the last one loaded; for example, with mPageNum at 2 it requests
        // page 3 with the same flag and page size.
        addToList(RepairApi.GetPjcgList(UserModel.getInstance().getUserId(), UserModel.getInstance().getYzGuid(), isDone ? 1 : 0, mPageNum + 1, PAGESIZE).subscribeWith(new MyDisposableSubscriber<GetPjcgListResult>(getDialogController()) {
            @Override
            public void onServerFail(BaseResult baseResult) {
                swipeToLoadLayout.setLoadingMore(false);
                // After a failure, load-more stays off until a refresh turns it back on from
                // HasMore.
                swipeToLoadLayout.setLoadMoreEnabled(false);
                if (!TextUtils.isEmpty(baseResult.des)) {
                    toast(baseResult.des);
                }
            }

            @Override
            public void onSuccess(GetPjcgListResult pjResult) {
                swipeToLoadLayout.setLoadingMore(false);
                swipeToLoadLayout.setLoadMoreEnabled(pjResult.HasMore);
                // The counter moves only on success, so it always matches the last page appended.
                mPageNum++;
                if (pjResult != null && pjResult.PjList != null) {
                    ycList.addAll(pjResult.PjList);
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }));
    }

    /**
     * Holds the row views of adapter_main_history, looked up once for each inflated row.
     */
    static class PartVH extends RecyclerView.ViewHolder {
        LinearLayout llAll;
        private TextView tvType, tvMember, tvCompany, tvTime, tvState;

        public PartVH(View itemView) {
            super(itemView);
            llAll = (LinearLayout) itemView.findViewById(R.id.ll_all);
            tvType = (TextView) itemView.findViewById(R.id.tv_type);
            tvMember = (TextView) itemView.findViewById(R.id.tv_member);
            tvCompany = (TextView) itemView.findViewById(R.id.tv_company);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
            tvState = (TextView) itemView.findViewById(R.id.tv_state);
        }
    }

    class YearAdapter extends RecyclerView.Adapter<PartVH> {

        @Override
        public PartVH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new PartVH(LayoutInflater.from(getHostActivity()).inflate(R.layout.adapter_main_history, parent, false));
        }

        @Override
        public void onBindViewHolder(PartVH holder, int position) {
            // Reads the item at the holder's current adapter position, not at the bound position
            // argument.
            final GetPjcgListResult.PartItem info = ycList.get(holder.getAdapterPosition());
            // Builds the title from the default project's name, then the address, then the
            // internal number, then the "号梯" suffix.
            holder.tvType.setText(UserModel.getInstance().getDefaultProjectInfo().getYzName() + info.Address + info.InternalNum + "号梯");
            // Each line is a label plus a value, formatted by formartHtmlTitleAndcontent and
            // rendered as HTML; the creation time goes to tvCompany and the part name goes to
            // tvTime.
            holder.tvMember.setText(Html.fromHtml(formartHtmlTitleAndcontent("提交人", info.FqUserName)));
            holder.tvCompany.setText(Html.fromHtml(formartHtmlTitleAndcontent("提交时间", info.CreateTime)));
            holder.tvTime.setText(Html.fromHtml(formartHtmlTitleAndcontent("配件名称", info.PartName)));
            holder.llAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // info is final, so each row's listener opens the detail for that row's own
                    // PjcgID.
                    FragmentHolderActivity.startFragmentInNewActivity(getHostActivity(), PartDetailFragment.newInstance(info.PjcgID));
                }
            });
        }

        @Override
        public int getItemCount() {
            return ycList.size();
        }
    }

}
