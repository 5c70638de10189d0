/*
 * Horizontal progress bar that is always indeterminate, with a helper that tints its indeterminate
 * animation with one color.
 */
package com.evernote.android.multishotcamera.magic.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Indeterminate progress bar shown on a tray item while its image is processed.
 */
public class SmoothProgressBar extends ProgressBar {

    public SmoothProgressBar(Context context) {
        this(context, null);
    }

    public SmoothProgressBar(Context context, AttributeSet attrs) {
        // Defaults to the horizontal bar style when no style is given.
        this(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    public SmoothProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Set in the constructor every other constructor delegates to, so no instance is ever
        // determinate.
        setIndeterminate(true);
    }

    public void setSmoothProgressDrawableColor(int color) {
        // Uses a single-color ColorStateList, so every state gets the same tint.
        setIndeterminateTintList(ColorStateList.valueOf(color));
    }
}
