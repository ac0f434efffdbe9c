package com.dalrozo.propertymanagement.view.swipetoload;

/**
 * Trigger move effects.
 */
public interface SwipeTrigger {
    /**
     * when view is reset
     */
    void onReset();

    /**
     * when user is scrolling
     */
    void onPrepare();

    /**
     * when view is scrolling
     */
    void onMove(int yScrolled, boolean isComplete, boolean automatic);

    /**
     * when scrolling is released
     */
    void onRelease();

    /**
     * when animation is completed.
     */
    void onComplete();
}
