/*
 * Callback receiving the clicked view and its position in a list.
 */
package com.dalrozo.propertymanagement.core;

import android.view.View;

public interface MyItemClickListener {
    public void onItemClick(View view, int position);
}
