package com.evernote.skitchkit.stamps.vectors;

import android.graphics.Canvas;
import android.graphics.Paint;

public abstract class StampCenter extends OffsetStampComponent {

    public StampCenter() {
        super();
    }

    /**
     * Changes the caller's paint: after the call its shadow is cleared and its style is left as
     * FILL.
     */
    public void draw(final Canvas canvas, Paint mPaint, float scale) {
        mPaint.clearShadowLayer();
        mPaint.setStyle(Paint.Style.FILL);
        drawScaled(canvas, mPaint, getAndroidPath(), scale);
    }
}
