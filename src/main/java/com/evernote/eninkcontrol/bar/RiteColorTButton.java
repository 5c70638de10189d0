/*
 * A button drawn as a solid fill of _color over its location, ignoring the active state and the
 * angle.
 */
package com.evernote.eninkcontrol.bar;

import android.graphics.Canvas;
import android.graphics.Color;

public class RiteColorTButton extends RiteTButton {
    public static final String TAG = "RiteColorTButton";
    public int _color = Color.WHITE;

    public RiteColorTButton(int id) {
        super(id);
    }

    public RiteColorTButton(int id, int flags) {
        super(id, flags);
    }

    @Override
    public void draw(Canvas canvas, boolean bActive, float angle) {
        draw(canvas, angle);
    }

    @Override
    public void draw(Canvas canvas, float fAngle) {
        canvas.save();
        // The clip limits drawColor to the button's rectangle; restore removes the clip again.
        canvas.clipRect(_location);
        canvas.drawColor(_color);
        canvas.restore();
    }
}
