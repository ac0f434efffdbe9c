package com.dalrozo.propertymanagement.view.swipetoload;

/**
 * Trigger what to do when the refresh is starting
 */
public interface SwipeRefreshTrigger {
    /**
     * Callback run when a refresh is starting.
     */
    void onRefresh();
}
