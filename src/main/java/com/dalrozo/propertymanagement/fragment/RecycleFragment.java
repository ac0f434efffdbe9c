package com.dalrozo.propertymanagement.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.dalrozo.propertymanagement.R;
import com.dalrozo.propertymanagement.core.BaseFragment;
import com.dalrozo.propertymanagement.view.common.EmptyRecycleView;
import com.dalrozo.propertymanagement.view.swipetoload.OnLoadMoreListener;
import com.dalrozo.propertymanagement.view.swipetoload.OnRefreshListener;
import com.dalrozo.propertymanagement.view.swipetoload.SwipeToLoadLayout;

/**
 * Base of the list screens: a pull-to-refresh / load-more layout around an EmptyRecycleView.
 * Pulls and load-more reach the subclass's onRefresh / onLoadMore; each subclass sets its layout
 * manager and adapter and starts its first load itself.
 */
public abstract class RecycleFragment extends BaseFragment implements OnRefreshListener, OnLoadMoreListener {
    protected EmptyRecycleView swipeTarget;
    protected SwipeToLoadLayout swipeToLoadLayout;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_recycle;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        swipeTarget = (EmptyRecycleView) findViewById(R.id.swipe_target);
        swipeToLoadLayout = (SwipeToLoadLayout) findViewById(R.id.swipeToLoadLayout);
        // This fragment is both listeners, so subclasses only override onRefresh and onLoadMore.
        swipeToLoadLayout.setOnRefreshListener(this);
        swipeToLoadLayout.setOnLoadMoreListener(this);
    }

    /**
     * Ends a running refresh or load-more, whichever the finished request belonged to.
     */
    protected void stopRefresh() {
        // Both flags are cleared because the caller doesn't say which gesture started the request.
        swipeToLoadLayout.setRefreshing(false);
        swipeToLoadLayout.setLoadingMore(false);
    }

    /**
     * Pads the list left and right, for the card grids on a grey background, so the outer cards
     * keep a gap to the screen edges (SpaceItemDecoration only spaces the rows).
     */
    protected void setpad() {
        // 12 dp in pixels, truncated by the cast; for example, 36 px at density 3.0 or 18 px at
        // 1.5.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        swipeTarget.setPadding(pad, 0, pad, 0);
    }
}
