/*
 * Holds only a boolean: setChecked stores it, isChecked returns it and toggle flips it through
 * setChecked.
 */
package com.pridara.productions.tubego.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that a ListView in single choice mode can check.
 */
public class CheckableRelativeLayout extends RelativeLayout implements Checkable {
    /**
     * Starts false; setChecked is its only writer.
     */
    private boolean mChecked;

    public CheckableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void setChecked(boolean checked) {
        mChecked = checked;
    }

    @Override
    public void toggle() {
        // Goes through setChecked so an override of it also sees toggles.
        setChecked(!mChecked);
    }
}
