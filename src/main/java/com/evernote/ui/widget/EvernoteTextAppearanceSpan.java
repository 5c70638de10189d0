/*
 * The size is copied from the style at construction and afterwards can only shrink through
 * reduceSize. getTextSize and updateMeasureState both report that stored value, so measuring uses
 * the reduced size rather than the style's.
 */
package com.evernote.ui.widget;

import android.content.Context;
import android.text.TextPaint;
import android.text.style.TextAppearanceSpan;

/**
 * A TextAppearanceSpan whose text size can be made smaller afterwards, so that a text can be shrunk
 * step by step until it fits on one line (TextUtil.setTextAndScaleToSingleLine).
 */
public class EvernoteTextAppearanceSpan extends TextAppearanceSpan {

    // In pixels; -1 when the style sets no size.
    private int mTextSize;

    public EvernoteTextAppearanceSpan(Context context, int appearance) {
        super(context, appearance);
        mTextSize = super.getTextSize();
    }

    /**
     * Makes the text size smaller by the given percentage of its current value.
     */
    public void reduceSize(float percentage) {
        if (mTextSize > 0) {
            // Example: 20 px reduced by 10 gives round(18.0) = 18; a size of -1 or 0 is left
            // unchanged.
            mTextSize = Math.round(mTextSize * (100f - percentage) / 100f);
        }
    }

    @Override
    public int getTextSize() {
        return mTextSize;
    }

    @Override
    public void updateMeasureState(TextPaint ds) {
        super.updateMeasureState(ds);
        // Applied after the superclass has set the style's own values, so the reduced size
        // overrides the style's size.
        if (mTextSize > 0) {
            ds.setTextSize(mTextSize);
        }
    }
}
