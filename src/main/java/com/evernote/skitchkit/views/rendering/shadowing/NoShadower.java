/*
 * Removes any shadow layer from the caller's paint and draws nothing. It does nothing when no
 * shadow info is given.
 */
package com.evernote.skitchkit.views.rendering.shadowing;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

public class NoShadower extends Shadower {

    @Override
    public void renderShadow(ShadowInfo shadowInfo, Canvas canvas, Paint strokePaint, final float strokeWidth, Path path) {
        if (shadowInfo == null) {
            return;
        }
        strokePaint.setShadowLayer(0.0f, 0.0f, 0.0f, 0);
        strokePaint.clearShadowLayer();
    }
}
