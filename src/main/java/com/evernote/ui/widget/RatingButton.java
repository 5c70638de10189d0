/*
 * An ImageView that holds a checked flag and exposes it as the checked drawable state, so
 * state-list drawables can draw it differently when checked. setChecked and toggle update the flag
 * and refresh the drawable state, which rebuilds it through onCreateDrawableState.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

public class RatingButton extends ImageView implements Checkable {

    public boolean mChecked = false;

    public static final int[] CHECKED_STATE_SET = {
        android.R.attr.state_checked
    };

    public RatingButton(Context context) {
        super(context);
    }

    public RatingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RatingButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Asking for one extra slot leaves room to merge in state_checked.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    @Override
    public void setChecked(boolean checked) {
        if (mChecked != checked) {
            mChecked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public void toggle() {
        mChecked = !mChecked;
        refreshDrawableState();
        // postInvalidate schedules a redraw and may be called off the UI thread.
        postInvalidate();
    }
}
