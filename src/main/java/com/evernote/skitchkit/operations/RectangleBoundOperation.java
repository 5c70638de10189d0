/*
 * An operation that also reports its bounds in document coordinates.
 */
package com.evernote.skitchkit.operations;

import android.graphics.RectF;

public interface RectangleBoundOperation extends SkitchOperation {
    RectF getDomBounds();
}
