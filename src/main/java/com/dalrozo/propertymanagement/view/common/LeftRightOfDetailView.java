/*
 * A horizontal label and value row: it inflates a layout with two text views, colours the left one
 * grey, and setData fills both from strings that may carry HTML markup.
 */
package com.dalrozo.propertymanagement.view.common;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrozo.propertymanagement.R;

public class LeftRightOfDetailView extends LinearLayout {
    private TextView tvLeft;
    private TextView tvRight;
    private Context context;

    public LeftRightOfDetailView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public LeftRightOfDetailView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public LeftRightOfDetailView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public LeftRightOfDetailView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_left_right, this, true);
        tvLeft = findViewById(R.id.tv_left);
        tvRight = findViewById(R.id.tv_right);
        // The grey is set in code on every construction, so it replaces any colour the layout
        // gives the left text.
        tvLeft.setTextColor(Color.parseColor("#666666"));
    }

    public void setData(String text_l, String text_r) {
        // A colon is added before HTML parsing, so "Name" shows as "Name:". A null label joins as
        // the text "null:".
        tvLeft.setText(Html.fromHtml(text_l + ":"));
        // An empty or null value clears the right text rather than keeping the previous one.
        if (!TextUtils.isEmpty(text_r)) {
            tvRight.setText(Html.fromHtml(text_r));
        } else {
            tvRight.setText("");
        }

    }
}
