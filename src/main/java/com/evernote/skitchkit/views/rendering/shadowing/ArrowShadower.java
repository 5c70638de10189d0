/*
 * Draws an arrow's shadow by filling the path in the shadow color with a paint shadow layer, then
 * removes that layer. The caller's paint keeps the changed join, cap, width, style and color.
 */
package com.evernote.skitchkit.views.rendering.shadowing;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

// Draws a shadow for use with the arrow stroke
public class ArrowShadower extends Shadower {
    @Override
    public void renderShadow(ShadowInfo shadowInfo, Canvas canvas, Paint strokePaint, final float strokeWidth, Path path) {
        if (shadowInfo == null) {
            return;
        }

        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setAntiAlias(true);
        strokePaint.setStrokeCap(Paint.Cap.BUTT);

        // A width of 0 with FILL_AND_STROKE fills the arrow shape and adds only a hairline
        // outline.
        strokePaint.setStrokeWidth(0);
        strokePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        strokePaint.setColor(shadowInfo.getShadowColor());
        strokePaint.setShadowLayer(shadowInfo.getShadowRadius(), 0, shadowInfo.getShadowOffset(), shadowInfo.getShadowColor());
        canvas.drawPath(path, strokePaint);

        // Clearing the layer keeps later draws with this same paint from casting a shadow.
        strokePaint.setShadowLayer(0.0f, 0.0f, 0.0f, 0);
    }
}
