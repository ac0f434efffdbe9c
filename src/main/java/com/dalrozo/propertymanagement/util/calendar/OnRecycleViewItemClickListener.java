package com.dalrozo.propertymanagement.util.calendar;

import com.dalrozo.propertymanagement.core.MyItemClickListener;

/**
 * The calendar grid's item click: the same onItemClick(View, int) as MyItemClickListener.
 */
public interface OnRecycleViewItemClickListener extends MyItemClickListener {
}
