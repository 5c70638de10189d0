/*
 * Draws nothing itself. It only sets the shadow layer on the caller's paint, so the shadow appears
 * with whatever that paint draws next, until the layer is cleared.
 */
package com.evernote.skitchkit.views.rendering.shadowing;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

public class NonAcceleratedShadower extends Shadower {

    @Override
    public void renderShadow(ShadowInfo shadowInfo, Canvas canvas, Paint strokePaint, final float strokeWidth, Path path) {
        if (shadowInfo == null) {
            return;
        }
        strokePaint.setShadowLayer(shadowInfo.getShadowRadius(), 0, shadowInfo.getShadowOffset(), shadowInfo.getShadowColor());
    }
}
