/*
 * A scroll container that inflates one layout holding a RecyclerView section and an empty-state
 * section, and switches which of the two is visible. Callers set up the inner list through
 * setAdapter, setLayoutManager and addItemDecoration, which pass straight to the RecyclerView.
 * After each load they call showData, showEmpty or showError to swap the sections.
 */
package com.dalrozo.propertymanagement.view.common;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dalrozo.propertymanagement.R;

/**
 * 带有空布局的recycleview
 */
public class EmptyRecycleView extends NestedScrollView {
    private LinearLayout llRecycle;
    private RecyclerView recycle;
    private RelativeLayout rlEmpty;
    private ImageView ivState;
    private Context context;

    public EmptyRecycleView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public EmptyRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public EmptyRecycleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    private void init() {
        // The layout is attached to this view first, because the findViewById calls below search
        // inside it and would find nothing before inflation.
        LayoutInflater.from(context).inflate(R.layout.view_empty_recycle, this, true);
        llRecycle = findViewById(R.id.ll_recycle);
        recycle = findViewById(R.id.recycle);
        rlEmpty = findViewById(R.id.rl_empty);
        ivState = findViewById(R.id.iv_state);
        // Nested scrolling is off, so the list moves with the enclosing NestedScrollView instead
        // of taking the scroll gesture itself.
        recycle.setNestedScrollingEnabled(false);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        recycle.setAdapter(adapter);
    }

    public void setLayoutManager(RecyclerView.LayoutManager layout) {
        recycle.setLayoutManager(layout);
    }

    public void addItemDecoration(RecyclerView.ItemDecoration itemDecoration) {
        recycle.addItemDecoration(itemDecoration);
    }

    /**
     * 空布局
     */
    public void showError() {
        // Hides the list section and shows the empty section with the no-data image, the same
        // visible result as showEmpty.
        llRecycle.setVisibility(GONE);
        rlEmpty.setVisibility(VISIBLE);
        ivState.setImageResource(R.drawable.ic_no_data);
    }

    public void showEmpty() {
        llRecycle.setVisibility(GONE);
        rlEmpty.setVisibility(VISIBLE);
        //设置无数据图片
        ivState.setImageResource(R.drawable.ic_no_data);
    }

    public void showData() {
        // Only visibility changes here; the state image keeps whatever showEmpty or showError last
        // set.
        llRecycle.setVisibility(VISIBLE);
        rlEmpty.setVisibility(GONE);
    }
}
