/*
 * Single-method callback that hands the clicked View to whoever handles it.
 */
package com.dalrozo.propertymanagement.core;

import android.view.View;

/**
 * Description:点击某个View
 */
public interface AdapterItemClickListener {
    void onItemClick(View view);
}
