/*
 * Base for the center glyphs: draw fills the subclass's Android path, scaled about the origin,
 * with no shadow.
 */
package com.evernote.skitchkit.stamps.vectors;

import android.graphics.Canvas;
import android.graphics.Paint;

public abstract class StampCenter extends OffsetStampComponent {

    public StampCenter() {
        super();
    }

    public void draw(final Canvas canvas, Paint paint, float scale) {
        // The caller's paint is changed in place and keeps FILL and no shadow afterwards.
        paint.clearShadowLayer();
        paint.setStyle(Paint.Style.FILL);
        drawScaled(canvas, paint, getAndroidPath(), scale);
    }
}
