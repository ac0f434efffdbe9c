package com.dalrozo.propertymanagement.view.common;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

/**
 * The same label/value row as {@link LeftRightOfDetailView} (setData(left, right)), under the
 * name most detail screens use.
 */
public class LeftRightView extends LeftRightOfDetailView {

    /**
     * Adds no behaviour. Layout and setData come from LeftRightOfDetailView, so changes there
     * apply here too.
     */
    public LeftRightView(Context context) {
        super(context);
    }

    public LeftRightView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }
}
