/*
 * All strokes go into a single Path that onDraw repaints over a white background on every frame.
 * Touch events extend that path, and lastX and lastY carry the previous point from one event to
 * the next. The path only grows until clearScreen resets it.
 */
package com.dalrozo.propertymanagement.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 画板: a signature pad. The finger's strokes are drawn in black on white and kept until
 * {@link #clearScreen()}.
 */
public class HuaBanView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private float lastX, lastY;

    public HuaBanView(Context context) {
        this(context, null);
    }

    public HuaBanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
    }

    /** Wipes every stroke. */
    public void clearScreen() {
        path.reset();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.WHITE);
        canvas.drawPath(path, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Keeps a parent scroll view from taking the stroke.
                getParent().requestDisallowInterceptTouchEvent(true);
                path.moveTo(x, y);
                // A dot for a plain tap.
                path.lineTo(x + 0.1f, y);
                break;
            case MotionEvent.ACTION_MOVE:
                // The previous point is the control point and the midpoint to the new point is the
                // end. For example, with last (0,0) and now (10,20), the curve goes to (5,10) by
                // way of (0,0), so the segments join without corners.
                path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                break;
            case MotionEvent.ACTION_UP:
                // Draws the line from the last midpoint to where the finger lifted, so the stroke
                // reaches its true end.
                path.lineTo(x, y);
                break;
            default:
                break;
        }
        // These are saved after every event, including down, so the first move curves from the
        // touch-down point.
        lastX = x;
        lastY = y;
        invalidate();
        // Consuming every event, down included, is what keeps the move and up events of the
        // gesture coming to this view.
        return true;
    }
}
