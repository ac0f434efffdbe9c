/*
 * Single-method callback interface for a refresh event.
 */
package com.dalrozo.propertymanagement.view.swipetoload;

public interface OnRefreshListener {
    void onRefresh();
}
