/*
 * Shows a paged, three-column grid of lifts for the current user's project and hands the tapped
 * lift back to the calling activity. onViewCreated builds the grid and calls onRefresh, which
 * fetches page 1 and replaces data. onLoadMore fetches page pageNum + 1 and appends it, advancing
 * pageNum only on success. A ChangeProject event updates the project header and reloads from page
 * 1.
 */
package com.dalrozo.propertymanagement.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.adapter.viewholder.SimpleLiftHolder;
import com.dalrozo.propertymanagement.core.EventTag;
import com.dalrozo.propertymanagement.core.FragmentHolderActivity;
import com.dalrozo.propertymanagement.core.MyEvent;
import com.dalrozo.propertymanagement.fragment.project.ChangeProjectFragment;
import com.dalrozo.propertymanagement.model.UserModelItf;
import com.dalrozo.propertymanagement.network.ForumApi;
import com.dalrozo.propertymanagement.network.MyDisposableSubscriber;
import com.dalrozo.propertymanagement.network.result.BaseResult;
import com.dalrozo.propertymanagement.network.result.lift.LiftListResult;
import com.dalrozo.propertymanagement.view.SpaceItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class ChooseLiftFragment extends RecycleFragmentWithTitleAndChangeProject {
    private MyAdapter adapter;
    /**
     * Number of the last page loaded successfully; onRefresh resets it to 1 and onLoadMore raises
     * it by one per appended page.
     */
    private volatile int pageNum = 1;
    private List<LiftListResult.LiftListBean> data = new ArrayList<>();
    private static final String CHOOSEYEAR="CHOOSEYEAR";
    /**
     * Passed as the result code to setResult, so the caller receives CHOOSELIFT as its resultCode
     * rather than RESULT_OK.
     */
    public  static final int CHOOSELIFT=10101;
    public static ChooseLiftFragment newInstance() {
        Bundle args = new Bundle();
        ChooseLiftFragment fragment = new ChooseLiftFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTitleStr("选择电梯");
        setPopOrFinish();
        showProjectInfo();
        // Opens the project chooser with the ChangeProject tag; a ChangeProject event reaching
        // onMainThreadEvent then reloads this grid.
        tvProjectChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentHolderActivity.startFragmentInNewActivity(getHostActivity(),
                        ChangeProjectFragment.newInstance(EventTag.ChangeProject));
            }
        });
        // Three columns per row, with 12 passed to SpaceItemDecoration for the gap between cells.
        swipeTarget.setLayoutManager(new GridLayoutManager(getHostActivity(), 3));
        adapter = new MyAdapter();
        swipeTarget.setAdapter(adapter);
        swipeTarget.addItemDecoration(new SpaceItemDecoration(12));
        // Initial load; until it succeeds the grid shows whatever data holds, empty on first
        // creation.
        onRefresh();

    }

    @Override
    public void onMainThreadEvent(MyEvent noEvent) {
        switch (noEvent.getTag()) {
            case ChangeProject:
                pageNum=1;
                showProjectInfo();
                onRefresh();
                break;
        }
    }


    @Override
    public void onLoadMore() {
        // The page number is computed without touching pageNum, so a failed request leaves it
        // unchanged. For example, after a refresh pageNum is 1, "2" is requested, and pageNum
        // becomes 2 only in onSuccess.
        addToList(ForumApi.getLiftList(UserModelItf.getInstance().getYzGuid(), String.valueOf(pageNum + 1),false)
                .subscribeWith(new MyDisposableSubscriber<LiftListResult>(getDialogController()) {
                    @Override
                    public void onServerFail(BaseResult baseResult) {
                        toast(baseResult.des);
                        swipeToLoadLayout.setLoadingMore(false);
                        // Any server failure turns load-more off; only a later successful refresh
                        // turns it back on, according to isHasMore.
                        swipeToLoadLayout.setLoadMoreEnabled(false);
                    }

                    @Override
                    public void onSuccess(LiftListResult liftList) {
                        pageNum++;
                        data.addAll(liftList.getLiftList());
                        adapter.notifyDataSetChanged();
                        swipeToLoadLayout.setLoadingMore(false);
                        // The server's hasMore flag decides whether another load-more is offered.
                        swipeToLoadLayout.setLoadMoreEnabled(liftList.isHasMore());
                    }
                }));
    }

    @Override
    public void onRefresh() {
        // A refresh always restarts at page 1, discarding any later pages when it succeeds.
        pageNum = 1;
        addToList(ForumApi.getLiftList(UserModelItf.getInstance().getYzGuid(), "" + pageNum,false)
                .subscribeWith(new MyDisposableSubscriber<LiftListResult>(getDialogController()) {
                    @Override
                    public void onServerFail(BaseResult baseResult) {
                        toast(baseResult.des);
                        swipeToLoadLayout.setRefreshing(false);
                    }

                    @Override
                    public void onSuccess(LiftListResult liftList) {
                        // The list is cleared only on success, so a failed refresh keeps the
                        // previous rows on screen.
                        data.clear();
                        data.addAll(liftList.getLiftList());
                        adapter.notifyDataSetChanged();
                        swipeToLoadLayout.setRefreshing(false);
                        swipeToLoadLayout.setLoadMoreEnabled(liftList.isHasMore());
                        // The empty-state check runs only after a refresh, because appending a
                        // page cannot leave the list empty.
                        checkEmpty(data, swipeTarget);
                    }
                }));
    }

    private class MyAdapter extends RecyclerView.Adapter<SimpleLiftHolder> {
        @Override
        public SimpleLiftHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SimpleLiftHolder(LayoutInflater.from(getHostActivity())
                    .inflate(R.layout.adapter_lift_simple, parent, false));
        }

        @Override
        public void onBindViewHolder(SimpleLiftHolder holder, int position) {
            // The holder's current adapter position is used instead of the position parameter. The
            // click listener below captures this item, so each cell returns the lift it was bound
            // to.
            LiftListResult.LiftListBean item=data.get(holder.getAdapterPosition());
            // The label joins the address, the internal number and the "号梯" suffix, e.g. address
            // "A栋" and number "3" give "A栋3号梯".
            holder.tvLiftAddress.setText(item.getAddress()+item.getInternalNum()+"号梯");
            holder.rlContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent();
                    // The chosen lift travels in the result intent under LIFTINFO.
                    intent.putExtra(LIFTINFO,item);
                    getHostActivity().setResult(CHOOSELIFT,intent);
                    // Finishing the host activity delivers the result to whichever activity
                    // started it for a result.
                    getHostActivity().finish();
                }
            });

        }

        @Override
        public int getItemCount() {
            return data.size();
        }
    }

    /**
     * Intent extra key under which the chosen LiftListBean is returned to the caller.
     */
    public static final String LIFTINFO = "LIFTINFO"; 
}
