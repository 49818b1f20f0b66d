package com.pridara.productions.tubego.widget;

/**
 * Receives the scroll and touch events of an ObservableScrollView.
 */
public interface ObservableScrollViewCallbacks {
    /**
     * firstScroll holds for the first change after a down event. dragging holds from a down event
     * until up or cancel.
     */
    void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging);

    void onDownMotionEvent();

    void onUpOrCancelMotionEvent(ScrollState scrollState);
}
