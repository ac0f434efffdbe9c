/*
 * Shows the current user's lifts as a paged three-column grid and opens a per-lift record screen
 * when one is tapped. Refresh requests page 1 and replaces the list, while load-more requests the
 * next page and appends to it. Both callbacks write the shared data list and pageNum, and the
 * adapter reads that same list. A project-change event resets paging and reloads the list.
 */
package com.dalrozo.propertymanagement.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.adapter.viewholder.SimpleLiftHolder;
import com.dalrozo.propertymanagement.core.FragmentHolderActivity;
import com.dalrozo.propertymanagement.core.MyEvent;
import com.dalrozo.propertymanagement.model.UserModelItf;
import com.dalrozo.propertymanagement.network.ForumApi;
import com.dalrozo.propertymanagement.network.MyDisposableSubscriber;
import com.dalrozo.propertymanagement.network.result.BaseResult;
import com.dalrozo.propertymanagement.network.result.lift.LiftListResult;
import com.dalrozo.propertymanagement.view.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class LiftListFragment extends RecycleFragmentWithTitle {

    private MyAdapter adapter;
    /**
     * Number of the last page loaded. Refresh and project changes reset it to 1, and load-more
     * only increments it on success, so a failed load-more retries the same page.
     */
    private volatile int pageNum = 1;
    /**
     * Shared between the request callbacks and the adapter. Refresh clears and refills it,
     * load-more appends to it, and getItemCount reads its size.
     */
    private List<LiftListResult.LiftListBean> data = new ArrayList<>();

    public static LiftListFragment newInstance() {

        Bundle args = new Bundle();

        LiftListFragment fragment = new LiftListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setPopOrFinish();
        setTitleStr("一梯一档");
        // Three items per row, with 12 spacing added as a decoration below.
        swipeTarget.setLayoutManager(new GridLayoutManager(getHostActivity(), 3));
        adapter = new MyAdapter();
        swipeTarget.setAdapter(adapter);
        swipeTarget.addItemDecoration(new SpaceItemDecoration(12));
        // The adapter is attached before the first request because the success callbacks call
        // adapter.notifyDataSetChanged.
        onRefresh();
    }

    @Override
    public void onMainThreadEvent(MyEvent noEvent) {
        switch (noEvent.getTag()) {
            case ChangeProject:
                // Reset before showing the new project and reloading; onRefresh resets it again
                // itself.
                pageNum = 1;
                showProjectInfo();
                onRefresh();
                break;
            default:
                break;
        }
    }

    @Override
    public void onLoadMore() {
        addToList(ForumApi.getLiftList(UserModelItf.getInstance().getYzGuid()
                , String.valueOf(pageNum + 1)
                , false)
                .subscribeWith(new MyDisposableSubscriber<LiftListResult>(getDialogController()) {

                    @Override
                    public void onServerFail(BaseResult baseResult) {
                        toast(baseResult.des);
                        // After a server failure, load-more is disabled until a later refresh
                        // re-enables it from isHasMore.
                        swipeToLoadLayout.setLoadingMore(false);
                        swipeToLoadLayout.setLoadMoreEnabled(false);
                    }

                    @Override
                    public void onSuccess(LiftListResult liftListResult) {
                        data.addAll(liftListResult.getLiftList());
                        // For example, after a refresh pageNum is 1, load-more sends "2", and on
                        // success pageNum becomes 2.
                        pageNum++;
                        adapter.notifyDataSetChanged();
                        swipeToLoadLayout.setLoadingMore(false);
                        // Further load-more is offered only while the server reports more pages.
                        swipeToLoadLayout.setLoadMoreEnabled(liftListResult.isHasMore());
                    }
                }));
    }

    @Override
    public void onRefresh() {
        pageNum = 1;
        addToList(ForumApi.getLiftList(
                UserModelItf.getInstance().getYzGuid(),
                ("" + pageNum),
                false)
                .subscribeWith(new MyDisposableSubscriber<LiftListResult>
                        (getDialogController()) {
                    @Override
                    public void onServerFail(BaseResult baseResult) {
                        toast(baseResult.des);
                        stopRefresh();
                        // Only the error view is shown; the previously loaded items stay in data.
                        swipeTarget.showError();
                    }

                    @Override
                    public void onSuccess(LiftListResult liftListResult) {
                        stopRefresh();
                        // Clearing before adding makes a refresh replace the list rather than
                        // append a duplicate first page.
                        data.clear();
                        data.addAll(liftListResult.getLiftList());
                        adapter.notifyDataSetChanged();
                        swipeToLoadLayout.setRefreshing(false);
                        swipeToLoadLayout.setLoadMoreEnabled(liftListResult.isHasMore());
                        // Runs after the replacement, so the check sees only the freshly loaded
                        // page.
                        checkEmpty(data, swipeTarget);
                    }
                }));
    }

    private class MyAdapter extends RecyclerView.Adapter<SimpleLiftHolder> {

        @Override
        public SimpleLiftHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SimpleLiftHolder(LayoutInflater.from(getHostActivity()).inflate(R.layout.adapter_lift_simple, parent, false));
        }

        @Override
        public void onBindViewHolder(SimpleLiftHolder holder, int position) {
            // The item is captured here for the click listener below, so each tap opens the lift
            // bound at that time.
            LiftListResult.LiftListBean item = data.get(holder.getAdapterPosition());
            holder.tvLiftAddress.setText(item.getAddress() + item.getInternalNum() + "号梯");
            holder.rlContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The record screen gets the lift ID and a title built from the default
                    // project's name plus the same address, internal number and suffix shown in
                    // the label.
                    FragmentHolderActivity.startFragmentInNewActivity(getHostActivity(),
                            OneLiftOneRecordFragment.newInstance(item.getLiftID(),
                                    UserModelItf.getInstance().getDefaultProjectInfo().getYzName()
                                            + item.getAddress() + item.getInternalNum() + "号梯"));
                }
            });
        }

        @Override
        public int getItemCount() {
            return data.size();
        }
    }
}
