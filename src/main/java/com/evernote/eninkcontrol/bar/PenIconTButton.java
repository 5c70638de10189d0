/*
 * An icon button that, while active and given a non-zero width, draws a stroked rectangle in the
 * pen's color around its location. PageButtons feeds it the color and width through
 * setColorAndWidth, whose return value tells the caller whether a redraw is needed.
 */
package com.evernote.eninkcontrol.bar;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class PenIconTButton extends RiteIconTButton {

    public int _color = 0;
    public int _width = 0;

    public Paint _paint = new Paint();

    public PenIconTButton(int id, int flags) {
        super(id, flags);
        init();
    }

    public PenIconTButton(int id, int flags, int iconId, Drawable inactiveDrawable) {
        super(id, flags, iconId, inactiveDrawable);
        init();
    }

    public PenIconTButton(int id, int flags, int iconId, Drawable iconDrawable, Drawable iconActive) {
        super(id, flags, iconId, iconDrawable, iconActive);
        init();
    }

    // used to show active pen color + pen thickness
    @Override
    public void draw(Canvas canvas, boolean isHolded, float mult) {
        super.draw(canvas, isHolded, mult);
        if ((_width != 0) && isActive()) {
            // The rect grows outward by _width on each side and is drawn with a stroke of the same
            // width. For example, location (10,10,58,58) with width 3 becomes (7,7,61,61).
            Rect colRect = new Rect(_location);
            colRect.inset(-_width, -_width);
            canvas.drawRect(colRect, _paint);
        }

    }

    /**
     * Sets the stroke style. The width is still 0 at this point; the real width and color arrive
     * through setColorAndWidth.
     */
    public void init() {
        _paint.setAntiAlias(true);
        _paint.setStrokeWidth(_width);
        _paint.setStrokeWidth(_width);
        _paint.setStyle(Paint.Style.STROKE);

    }

    /**
     * Returns false and changes nothing when both values match the current ones.
     */
    public boolean setColorAndWidth(int color, int width) {
        if ((color == _color) && (width == _width)) {
            return false;
        }
        _color = color;
        _width = width;
        _paint.setStrokeWidth(_width);
        _paint.setColor(_color);
        return true;
    }


}
