package com.dalrozo.propertymanagement.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;

/**
 * A ring filled clockwise from the top by the progress (0-100) in the ring's colour, with a hint
 * text (e.g. "45/60") in the middle.
 */
public class CircleProgressView extends GaugeView {
    private int circleColor = Color.parseColor("#1E88E5");
    private int progress;
    private String mTxtHint1;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs, 64);
    }

    /** The ring's colour as "#RRGGBB". */
    public void setCircle_color(String color) {
        // Color.parseColor throws IllegalArgumentException for a string it can't read.
        circleColor = Color.parseColor(color);
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = percent(progress);
        invalidate();
    }

    public void setmTxtHint1(String hint) {
        mTxtHint1 = hint;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = ring(5 * density);
        paint.setColor(Color.parseColor("#EEEEEE"));
        // A full grey track under the coloured arc, drawn as a stroke since ring() set that style.
        canvas.drawCircle(oval.centerX(), oval.centerY(), r, paint);
        paint.setColor(circleColor);
        canvas.drawArc(oval, -90, 360f * progress / 100, false, paint);
        // The size is 3.2 r / length, at most 13 dp: r = 100 px and "45/60" give 64 px before the
        // cap.
        if (!TextUtils.isEmpty(mTxtHint1)) {
            // Long hints get a smaller size so they stay inside the ring.
            drawCenteredText(canvas, mTxtHint1, Color.parseColor("#333333"),
                    Math.min(13 * density, 3.2f * r / Math.max(3, mTxtHint1.length())));
        }
    }
}
