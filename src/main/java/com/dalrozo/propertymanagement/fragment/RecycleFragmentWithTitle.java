package com.dalrozo.propertymanagement.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrozo.propertymanagement.R;

/**
 * A RecycleFragment under a title bar (back arrow, title, right-hand action). The back arrow pops
 * or, on the bottom screen, closes the activity; tvRight is hidden until a subclass uses it.
 */
public abstract class RecycleFragmentWithTitle extends RecycleFragment {
    protected ImageView ivLeft;
    protected TextView tvTitle;
    protected TextView tvRight;

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_recycle_with_title;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Subclasses call super first, so these views are set before their own onViewCreated code
        // uses them.
        ivLeft = (ImageView) findViewById(R.id.iv_left);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvRight = (TextView) findViewById(R.id.tv_right);
        // The views are found before this, so the back arrow exists when it is wired.
        setPopOrFinish();
    }
}
