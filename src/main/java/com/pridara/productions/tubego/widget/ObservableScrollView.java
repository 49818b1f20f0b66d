/*
 * Follows one touch at a time. On a down, seen while intercepting, it records the scroll offset
 * and marks a drag as started. Each scroll change is passed on with the first-scroll and dragging
 * flags. On up or cancel it compares the last reported offset with the one at the down to name a
 * direction. Nothing is tracked while no callbacks are set.
 */
package com.pridara.productions.tubego.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/**
 * A ScrollView that reports its scroll position and touches to the callbacks set with
 * setScrollViewCallbacks.
 */
public class ObservableScrollView extends ScrollView {
    private ObservableScrollViewCallbacks mCallbacks;
    private int mPrevScrollY;
    private int mScrollYAtDown;
    private boolean mFirstScroll;
    private boolean mDragging;

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewCallbacks(ObservableScrollViewCallbacks listener) {
        mCallbacks = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mCallbacks != null) {
            mCallbacks.onScrollChanged(t, mFirstScroll, mDragging);
            // Cleared after the first report, so only the first scroll change after a down is
            // flagged as first.
            mFirstScroll = false;
            mPrevScrollY = t;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mCallbacks != null && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // A touch starts a new drag: the next scroll is its first.
            mFirstScroll = mDragging = true;
            mScrollYAtDown = getScrollY();
            mCallbacks.onDownMotionEvent();
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mCallbacks != null) {
            int action = ev.getActionMasked();
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                mDragging = false;
                ScrollState state = ScrollState.STOP;
                // Example: a down at 100 with a last reported 340 gives UP, and with a last
                // reported 60 gives DOWN; equal offsets leave STOP.
                if (mPrevScrollY > mScrollYAtDown) {
                    state = ScrollState.UP;
                } else if (mPrevScrollY < mScrollYAtDown) {
                    state = ScrollState.DOWN;
                }
                mCallbacks.onUpOrCancelMotionEvent(state);
            }
        }
        return super.onTouchEvent(ev);
    }
}
