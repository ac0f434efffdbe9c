package com.dalrozo.propertymanagement.view.swipetoload;

/**
 * Trigger what to do when the load-more is starting
 */
public interface SwipeLoadMoreTrigger {
    /**
     * Callback run when loading more is starting.
     */
    void onLoadMore();
}
