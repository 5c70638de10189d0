/*
 * Base for the shadowers: each subclass applies or draws a shadow for a path through the caller's
 * paint.
 */
package com.evernote.skitchkit.views.rendering.shadowing;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

public abstract class Shadower {
    public abstract void renderShadow(ShadowInfo shadowInfo, Canvas canvas, Paint paintToShadow, final float strokeWidth, Path path);
}
