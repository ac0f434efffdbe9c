/*
 * Builds its three cells in code as text views in a horizontal row inside a rounded grey border.
 * Both buttons share one click handler, which moves the amount by one and shows the new number.
 * The amount is kept only in this view and is read back with getAmount.
 */
package com.dalrozo.propertymanagement.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Amount picker: minus button, number, plus button. The amount starts at 1 and never goes below 1;
 * every change is reported to the listener.
 */
public class AmountView extends LinearLayout implements View.OnClickListener {
    private int amount = 1;
    private final TextView btnDecrease, tvAmount, btnIncrease;
    private OnAmountChangeListener listener;

    public interface OnAmountChangeListener {
        void onAmountChange(View view, int amount);
    }

    public AmountView(Context context) {
        this(context, null);
    }

    public AmountView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // Sizes are in dp scaled by density: 1 dp border, 3 dp corners, 32 dp cells and a 48 dp
        // wide number cell. At density 2 a button cell is 64 px square.
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable border = new GradientDrawable();
        border.setStroke((int) density, Color.parseColor("#CCCCCC"));
        border.setCornerRadius(3 * density);
        setBackground(border);
        int cell = (int) (32 * density);
        btnDecrease = addCell("-", 18, cell);
        tvAmount = addCell(String.valueOf(amount), 14, (int) (48 * density));
        btnIncrease = addCell("+", 18, cell);
        btnDecrease.setOnClickListener(this);
        btnIncrease.setOnClickListener(this);
    }

    /**
     * Cells are appended in call order, so they run minus, number, plus from left to right; every
     * cell is 32 dp high.
     */
    private TextView addCell(String text, int textSize, int width) {
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setTextSize(textSize);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.parseColor("#333333"));
        addView(tv, new LayoutParams(width, (int) (32 * getResources().getDisplayMetrics().density)));
        return tv;
    }

    public int getAmount() {
        return amount;
    }

    public void setOnAmountChangeListener(OnAmountChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // A minus click at 1 returns before anything changes, so the listener is not called and 1
        // is the floor. Plus has no upper limit here.
        if (v == btnDecrease && amount <= 1) {
            return;
        }
        // Only the two buttons have this listener, so any click that is not plus is a minus.
        amount += v == btnIncrease ? 1 : -1;
        tvAmount.setText(String.valueOf(amount));
        if (listener != null) {
            // The listener gets this whole view, not the clicked button, so one listener can tell
            // several amount pickers apart.
            listener.onAmountChange(this, amount);
        }
    }
}
