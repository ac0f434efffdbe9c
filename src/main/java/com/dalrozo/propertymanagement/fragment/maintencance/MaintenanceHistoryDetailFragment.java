/*
 * Lists one lift's maintenance history in pages, using the swipeToLoadLayout and swipeTarget
 * supplied by RecycleFragmentWithTitle. onRefresh requests page 1 and replaces items; onLoadMore
 * requests the page after mPageNum and appends. Both let the server's HasMore flag decide whether
 * load-more stays enabled. The adapter is created on the first successful refresh and only
 * notified after that. A refresh failure shows the list's error state, while a load-more failure
 * just stops the loading indicator.
 */
package com.dalrozo.propertymanagement.fragment.maintencance;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.fragment.RecycleFragmentWithTitle;
import com.dalrozo.propertymanagement.model.UserModelItf;
import com.dalrozo.propertymanagement.network.MaintenanceApi;
import com.dalrozo.propertymanagement.network.MyDisposableSubscriber;
import com.dalrozo.propertymanagement.network.result.BaseResult;
import com.dalrozo.propertymanagement.network.result.maintenance.GetHistoryWbDataResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 维保记录 详情
 */

public class MaintenanceHistoryDetailFragment extends RecycleFragmentWithTitle {

    /**
     * Bundle key for the lift guid, written by newInstance and read in onViewCreated.
     */
    private static final String LIFTID = "LIFTID";
    private static final String LIFTADDRESS = "liftAddress";
    MainHistoryAdapter adapter;
    /**
     * Number of the last page loaded. A refresh resets it to 1, and a load-more advances it only
     * on success.
     */
    private volatile int mPageNum = 1;
    private String liftguid;
    private String liftAddress;
    /**
     * Rows shown by MainHistoryAdapter, replaced on refresh and extended on load-more.
     */
    List<GetHistoryWbDataResult.WbHistoryItem> items = new ArrayList<>();

    public static MaintenanceHistoryDetailFragment newInstance(String liftguid, String liftAddress) {
        Bundle args = new Bundle();
        args.putString(LIFTID, liftguid);
        args.putString(LIFTADDRESS, liftAddress);
        MaintenanceHistoryDetailFragment fragment = new MaintenanceHistoryDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        liftguid = getArguments().getString(LIFTID);
        liftAddress = getArguments().getString(LIFTADDRESS);
        setTitleStr(liftAddress);
        setPopOrFinish();
        // Enabled before any response arrives. The refresh result then sets it from HasMore.
        swipeToLoadLayout.setLoadMoreEnabled(true);
        swipeTarget.setNestedScrollingEnabled(false);
        // The first load reuses the refresh path, so it also creates the adapter.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // Always asks for page 1, with PAGESIZE from the base class.
        addToList(MaintenanceApi.GetHistoryWbDataByLift(UserModelItf.getInstance().getUserId(),
                liftguid, 1, PAGESIZE).subscribeWith(new MyDisposableSubscriber<GetHistoryWbDataResult>(
                getDialogController()) {
            @Override
            public void onServerFail(BaseResult baseResult) {
                // The refresh indicator is stopped on failure as well as success.
                stopRefresh();
                swipeTarget.showError();
            }

            @Override
            public void onSuccess(final GetHistoryWbDataResult getHistoryWbDataResult) {
                stopRefresh();
                // Clearing and resetting together restart paging. After pages 1 to 3 were loaded,
                // a refresh leaves mPageNum at 1, and the next load-more asks for page 2.
                items.clear();
                mPageNum = 1;
                items.addAll(getHistoryWbDataResult.WbHistoryList);
                // The first successful refresh creates the adapter and layout manager. Later
                // refreshes only notify.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                } else {
                    adapter = new MainHistoryAdapter();
                    swipeTarget.setLayoutManager(new LinearLayoutManager(getHostActivity()));
                    swipeTarget.setAdapter(adapter);
                }

                // Load-more stays available only while the server reports more pages.
                swipeToLoadLayout.setLoadMoreEnabled(getHistoryWbDataResult.HasMore);
                checkEmpty(items,
                        swipeTarget);
            }
        }));
    }

    @Override
    public void onLoadMore() {
        // Requests the next page, e.g. page 2 right after a refresh.
        addToList(MaintenanceApi.GetHistoryWbDataByLift(UserModelItf.getInstance().getUserId(),
                liftguid, mPageNum + 1, PAGESIZE).subscribeWith(new MyDisposableSubscriber<GetHistoryWbDataResult>(
                getDialogController()) {
            @Override
            public void onServerFail(BaseResult baseResult) {
                // mPageNum is left unchanged here, so the next attempt asks for the same page
                // again.
                swipeToLoadLayout.setLoadingMore(false);
            }

            @Override
            public void onSuccess(final GetHistoryWbDataResult getHistoryWbDataResult) {
                swipeToLoadLayout.setLoadingMore(false);

                // Advanced only after the page has arrived.
                mPageNum = mPageNum + 1;

                items.addAll(getHistoryWbDataResult.WbHistoryList);
                // Notifies only once a refresh has created the adapter.
                if (adapter != null)
                    adapter.notifyDataSetChanged();

                swipeToLoadLayout.setLoadMoreEnabled(getHistoryWbDataResult.HasMore);

            }
        }));
    }

    class MainHistoryVH extends RecyclerView.ViewHolder {

        TextView tvType, tvMember, tvCompany, tvTime;

        public MainHistoryVH(View view) {
            super(view);
            tvType = view.findViewById(R.id.tv_type);
            tvMember = view.findViewById(R.id.tv_member);
            tvCompany = view.findViewById(R.id.tv_company);
            tvTime = view.findViewById(R.id.tv_time);
        }
    }

    class MainHistoryAdapter extends RecyclerView.Adapter<MainHistoryVH> {

        @Override
        public MainHistoryVH onCreateViewHolder(ViewGroup parent, int viewType) {
            return new MainHistoryVH(LayoutInflater.from(getHostActivity()).
                    inflate(R.layout.adapter_main_history, parent, false));
        }

        @Override
        public void onBindViewHolder(MainHistoryVH holder, int position) {
            // Each row reads from the items list by position.
            GetHistoryWbDataResult.WbHistoryItem item = items.get(position);
            holder.tvType.setText(item.WbType);
            // The base-class helper builds an HTML title-and-content string. Html.fromHtml turns
            // it into styled text.
            holder.tvMember.setText(Html.fromHtml(formartHtmlTitleAndcontent("维保员", item.WbPersonName)));
            holder.tvCompany.setText(Html.fromHtml(formartHtmlTitleAndcontent("维保公司", item.WbUnitName)));
            holder.tvTime.setText(Html.fromHtml(formartHtmlTitleAndcontent("保养时间", item.WbTime)));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
