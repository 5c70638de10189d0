/*
 * Draws the path as a round-capped stroke of the given width in the shadow color with a shadow
 * layer. It then removes the layer so later draws with the same paint are not shadowed.
 */
package com.evernote.skitchkit.views.rendering.shadowing;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

public class VectorShadower extends Shadower {

    @Override
    public void renderShadow(ShadowInfo shadowInfo, Canvas canvas, Paint strokePaint, float strokeWidth, Path path) {

        if (shadowInfo == null) {
            return;
        }

        strokePaint.setAntiAlias(true);
        strokePaint.setDither(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeCap(Paint.Cap.ROUND);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        // Uses the caller's stroke width, unlike the arrow shadower, which fills with a zero
        // width.
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setColor(shadowInfo.getShadowColor());
        strokePaint.setShadowLayer(shadowInfo.getShadowRadius(), 0, shadowInfo.getShadowOffset(), shadowInfo.getShadowColor());

        canvas.drawPath(path, strokePaint);

        strokePaint.setShadowLayer(0.0f, 0.0f, 0.0f, Color.argb(0, 0, 0, 0));
    }
}
