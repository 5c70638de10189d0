/*
 * Forces an ImageView to be square by passing the same measure spec for both sides.
 */
package com.evernote.android.multishotcamera.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class SquareImageView extends ImageView {

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int witdhAvailable = MeasureSpec.getSize(widthMeasureSpec);

        int heightAvailable = MeasureSpec.getSize(heightMeasureSpec);

        // Uses the smaller side: 400x300 gives 300x300. A height spec of 0, which is unspecified
        // with size 0, falls back to the width spec, so the view becomes as tall as it is wide.
        if (witdhAvailable > heightAvailable && heightMeasureSpec != 0) {
            super.onMeasure(heightMeasureSpec, heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
    }
}
