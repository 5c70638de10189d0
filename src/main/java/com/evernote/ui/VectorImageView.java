/*
 * Image view that tints its drawable from a color state list. After setColorStateListRes stores a
 * list, every drawable state change looks up the color for the current state and applies it as a
 * color filter.
 */
package com.evernote.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;

import androidx.annotation.ColorRes;
import androidx.appcompat.widget.AppCompatImageView;

public class VectorImageView extends AppCompatImageView {

    public ColorStateList mColorStateList = null;

    public VectorImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public VectorImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VectorImageView(Context context) {
        super(context);
        init();
    }

    public void init() {

    }

    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();
        if (mColorStateList != null) {
            // States missing from the list fall back to color 0, which is still passed to
            // setColorFilter.
            int color = mColorStateList.getColorForState(getDrawableState(), 0);
            setDrawableColor(color);
        }
    }

    /**
     * Only stores the list; the tint changes at the next drawable state change, not immediately.
     */
    public void setColorStateListRes(@ColorRes int res) {
        mColorStateList = getResources().getColorStateList(res);
    }

    public void setDrawableColor(int color) {
        setColorFilter(color);
    }
}
