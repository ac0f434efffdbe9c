package com.dalrozo.propertymanagement.view;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Puts a gap of the given size (dp) below every item of a vertical list, and above the first one.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int space;

    public SpaceItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Rounded to the nearest pixel, e.g. 5dp at density 1.5 is 7.5, which becomes 8 px.
        int px = (int) (space * view.getResources().getDisplayMetrics().density + 0.5f);
        outRect.bottom = px;
        // Only the first adapter item gets a top gap, so gaps never double up between items.
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.top = px;
        }
    }
}
