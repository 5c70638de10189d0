/*
 * Shows a days-left count as text inside a frame that wraps an inflated days_left_flipper layout.
 */
package com.evernote.markup.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obnevio.everconnection.R;

public class DaysLeftFlipper extends FrameLayout {
    public int mDaysLeftNumber;
    public TextView mDaysLeft;

    public DaysLeftFlipper(Context context) {
        super(context);
        init();
    }

    public DaysLeftFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DaysLeftFlipper(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public final void init() {
        // Inflated with attachToRoot false, so the layout params come from this frame while the
        // child is added explicitly below.
        View child = LayoutInflater.from(getContext()).inflate(R.layout.days_left_flipper, this, false);
        mDaysLeft = (TextView) child.findViewById(android.R.id.text1);
        addView(child);
    }

    /**
     * Renders the stored count. The null check covers a layout that has no text1 view.
     */
    public final void setDays() {
        if (mDaysLeft != null) {
            mDaysLeft.setText(String.valueOf(mDaysLeftNumber));
        }
    }

    public void setDaysLeft(int daysLeft) {
        // The count is kept in a field, and setDays renders it from that stored value.
        mDaysLeftNumber = daysLeft;
        setDays();
    }
}
