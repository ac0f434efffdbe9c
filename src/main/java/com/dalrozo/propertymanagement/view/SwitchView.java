/*
 * Draws a pill-shaped track whose color follows the `on` state, with a white knob at the left end
 * (off) or the right end (on). A tap on release either flips the state directly when there is no
 * listener, or asks the listener. With a listener, the drawn state changes only when setState is
 * called. The preferred size is 50x30dp.
 */
package com.dalrozo.propertymanagement.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * An on/off switch. A tap asks the listener to turn it on or off ({@code toggleToOn}/{@code
 * toggleToOff}); the listener decides and calls {@link #setState(boolean)}. Without a listener the
 * tap flips the switch itself. A disabled switch ignores taps.
 */
public class SwitchView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float density;
    private boolean on;
    private OnStateChangedListener listener;

    public interface OnStateChangedListener {
        void toggleToOn();

        void toggleToOff();
    }

    public SwitchView(Context context) {
        this(context, null);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        this.listener = listener;
    }

    public void setState(boolean on) {
        this.on = on;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The track height is capped at width/1.6, which keeps the track at least 1.6 times as
        // wide as it is tall. In a 100x80 view, h = 62.5, top = 8.75 and r = 31.25.
        float h = Math.min(getHeight(), getWidth() / 1.6f);
        float top = (getHeight() - h) / 2f, r = h / 2f;
        rect.set(0, top, getWidth(), top + h);
        paint.setColor(on ? Color.parseColor("#4CD964") : Color.parseColor("#E0E0E0"));
        canvas.drawRoundRect(rect, r, r, paint);
        paint.setColor(Color.WHITE);
        // The knob centre sits r in from whichever end matches the state. Its radius r - 2dp
        // leaves a 2dp ring of track color around it.
        float cx = on ? getWidth() - r : r;
        canvas.drawCircle(cx, top + r, r - 2 * density, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Unlike the rating bar, being clickable is not required here.
        if (!isEnabled()) {
            return false;
        }
        // Only the release acts, and its position is not checked, so lifting the finger anywhere
        // after a press on the view toggles it.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            if (listener == null) {
                setState(!on);
            } else if (on) {
                listener.toggleToOff();
            } else {
                listener.toggleToOn();
            }
        }
        // Consuming every event, including DOWN, is what lets the UP reach this view.
        return true;
    }
}
