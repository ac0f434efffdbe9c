/*
 * Converts design-unit sizes to pixels and writes them onto a view. Each setter gets the view's
 * layout params, changes one field and sets them back, which asks the view for a new layout. The
 * scale comes from the screen width at the time of the call.
 */
package com.dalrozo.propertymanagement.util.common;

import android.view.View;
import android.view.ViewGroup;

/**
 * Sizes views in design units: the layouts were drawn on a 750 px wide screen, so a value is
 * scaled by the screen's width over 750.
 */
public class ViewUtils {
    private static final float DESIGN_WIDTH = 750f;

    /**
     * For example, a value of 100 on a 1080 px wide screen gives 100 * 1080 / 750 = 144 px.
     */
    private static int px(View view, int value) {
        return Math.round(value * view.getResources().getDisplayMetrics().widthPixels / DESIGN_WIDTH);
    }

    /**
     * A view that has not been added to a parent has null params. The fallback is a
     * MarginLayoutParams, so setMarginTop can also work on such a view.
     */
    private static ViewGroup.LayoutParams params(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        return params != null ? params : new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public static void setWidth(View view, int width) {
        ViewGroup.LayoutParams params = params(view);
        params.width = px(view, width);
        view.setLayoutParams(params);
    }

    public static void setHeight(View view, int height) {
        ViewGroup.LayoutParams params = params(view);
        params.height = px(view, height);
        view.setLayoutParams(params);
    }

    public static void setMarginTop(View view, int top) {
        ViewGroup.LayoutParams params = params(view);
        // Params without margins are left alone, so on such a view the call does nothing.
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).topMargin = px(view, top);
            view.setLayoutParams(params);
        }
    }

    /**
     * Minimum height is set on the view itself rather than in the layout params, so it does not
     * need params().
     */
    public static void setMinHeight(View view, int height) {
        view.setMinimumHeight(px(view, height));
    }
}
