package com.dalrozo.propertymanagement.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * A dial drawn as a circle of short radial lines; the share of lines given by the score (0-100)
 * is drawn in the line colour, clockwise from the top, the rest in grey. The score's number is
 * shown by a text view placed over it.
 */
public class LinearCircle extends GaugeView {
    private static final int LINES = 60;
    private int lineColor = Color.parseColor("#43A047");
    private int score;

    public LinearCircle(Context context) {
        this(context, null);
    }

    public LinearCircle(Context context, AttributeSet attrs) {
        super(context, attrs, 100);
    }

    /** The colour of the scored lines as "#RRGGBB". */
    public void setLineColor(String color) {
        lineColor = Color.parseColor(color);
        invalidate();
    }

    public void setScore(int score) {
        this.score = percent(score);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With the 2 dp stroke's round cap adding 1 dp, the outer ends reach the view's edge; each
        // line covers the outer 18% of that radius.
        float outer = ring(2 * density) + density, inner = outer * 0.82f;
        // 6 degrees per line with i = 0 at 12 o'clock; a score of 45 lights 27 lines.
        int lit = Math.round(LINES * score / 100f);
        for (int i = 0; i < LINES; i++) {
            double a = 2 * Math.PI * i / LINES - Math.PI / 2;
            float cos = (float) Math.cos(a), sin = (float) Math.sin(a);
            paint.setColor(i < lit ? lineColor : Color.parseColor("#E0E0E0"));
            canvas.drawLine(oval.centerX() + inner * cos, oval.centerY() + inner * sin,
                    oval.centerX() + outer * cos, oval.centerY() + outer * sin, paint);
        }
    }
}
