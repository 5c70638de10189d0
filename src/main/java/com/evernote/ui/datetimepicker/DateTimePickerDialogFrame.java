/*
 * A FrameLayout that shrinks itself when the screen is too short for the picker dialog's designed
 * height. init compares the available height (the display height minus 2.4 status-bar heights)
 * with the designed height and applies a uniform scale when it falls below it. onMeasure then lays
 * the children out at the designed size, so the scale shrinks the whole dialog visually. init runs
 * again on every configuration change.
 */
package com.evernote.ui.datetimepicker;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.evernote.ui.helper.Utils;
import com.obnevio.everconnection.R;

public class DateTimePickerDialogFrame extends FrameLayout {

    public float mExpectedWidth;
    public float mExpectedHeight;
    public boolean mShrunkToFit = false;

    public DateTimePickerDialogFrame(Context context) {
        this(context, null);
    }

    public DateTimePickerDialogFrame(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DateTimePickerDialogFrame(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    /**
     * Reads the platform's status-bar dimension; if the resource is missing or zero, it uses 24
     * converted to pixels.
     */
    private int getStatusBarHeight() {
        final int statusBarResourceId = getResources()
                .getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight =
                statusBarResourceId > 0 ? getResources().getDimensionPixelSize(statusBarResourceId)
                        : 0;
        if (statusBarHeight == 0) {
            statusBarHeight = Utils.convertToPx(24f);
        }
        return statusBarHeight;
    }

    public final void init() {
        mExpectedHeight = getResources().getDimension(R.dimen.picker_dialog_height);
        mExpectedWidth = getResources().getDimension(R.dimen.picker_dialog_width);

        int height = Utils.getDisplayHeight();
        // Example: a 1280 px display with a 60 px status bar gives 1280 - 144 = 1136; against a
        // designed height of 1200 the scale is about 0.947.
        float reqSize = (float) (height - getStatusBarHeight() * 2.4);

        float scale = reqSize / mExpectedHeight;

        // When the dialog fits (scale of 1 or more), it is left at its natural size.
        if (scale < 1) {
            this.setScaleX(scale);
            this.setScaleY(scale);
            mShrunkToFit = true;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        init();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mShrunkToFit) {
            // Keeps the parent's measure modes but forces the designed size, so the content is
            // laid out full-size and shrunk only by the view scale.
            super.onMeasure(
                    MeasureSpec.makeMeasureSpec((int) mExpectedWidth, MeasureSpec.getMode(widthMeasureSpec)),
                    MeasureSpec.makeMeasureSpec((int) mExpectedHeight, MeasureSpec.getMode(heightMeasureSpec)));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
