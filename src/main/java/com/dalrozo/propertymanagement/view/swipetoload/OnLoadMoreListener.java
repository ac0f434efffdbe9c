/*
 * Single-method callback interface for a load-more event.
 */
package com.dalrozo.propertymanagement.view.swipetoload;

public interface OnLoadMoreListener {
    void onLoadMore();
}
