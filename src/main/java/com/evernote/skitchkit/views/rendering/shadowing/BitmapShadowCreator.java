/*
 * Contract for rendering a path's shadow into its own bitmap with a replaceable paint.
 */
package com.evernote.skitchkit.views.rendering.shadowing;

import android.graphics.Paint;
import android.graphics.Path;

public interface BitmapShadowCreator {
    public void setPaint(Paint paint);

    public Paint getDefaultPaint();

    public ShadowedBitmap getShadowForPath(Path pathToShadow, float shadowRadius, float shadowXOffset, float shadowYOffset);

}
