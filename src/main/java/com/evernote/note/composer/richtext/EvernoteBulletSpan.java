/*
 * Draws a list bullet as a filled black circle in the leading margin and reserves a fixed margin
 * width for it. Every constructor sets mGapWidth to 20, so while it keeps that value,
 * getLeadingMargin returns 2*5 + 20 + 5 = 35 and the circle's centre sits 25 pixels from x in the
 * writing direction.
 */
package com.evernote.note.composer.richtext;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Parcel;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.BulletSpan;

public class EvernoteBulletSpan extends BulletSpan {
	
	public static final int BULLET_RADIUS = 5;

	public static final int TRAILING_SPACE_WIDTH = 5;
	
	/**
	 * The initial value of 3 is replaced by every constructor.
	 */
	public int mGapWidth = 3;
	
	public EvernoteBulletSpan() {
		super(20);
		mGapWidth = 20;
	}
	
	// The requested gap width is ignored; a fixed gap of 20 is always used.
	public EvernoteBulletSpan(int gapWidth) {
		super(20);
		mGapWidth = 20;
	}
	
	public EvernoteBulletSpan(int gapWidth, int color) {
		super(20, color);
		mGapWidth = 20;
	}
	
	public EvernoteBulletSpan(Parcel src) {
		super(src);
		mGapWidth = 20;
	}
	
	/**
     * Draws a filled black bullet on the first line of the span.
     */
    @Override
    public void drawLeadingMargin(Canvas c, Paint p, int x, int dir,
            int top, int baseline, int bottom,
            CharSequence text, int start, int end, boolean first, Layout layout) {
        // Only the line where the span starts gets a bullet, so a wrapped paragraph shows a single
        // bullet; the cast requires text to be Spanned.
        if (((Spanned) text).getSpanStart(this) == start) {
            // The Paint's colour and style are saved here and restored after drawing, so the
            // caller's Paint is left as it was.
            Paint.Style style = p.getStyle();
            int oldcolor = p.getColor();

            p.setColor(Color.BLACK);
            p.setStyle(Paint.Style.FILL);

            // dir is +1 or -1, so in right-to-left text the circle lands 25 pixels to the left of
            // x; vertically it is centred between top and bottom.
            c.drawCircle(x + dir * (BULLET_RADIUS + mGapWidth), (top + bottom) / 2.0f, BULLET_RADIUS, p);

            p.setColor(oldcolor);
            p.setStyle(style);
        }
    }

    @Override
    public int getLeadingMargin(boolean first) {
        return 2 * BULLET_RADIUS + mGapWidth + TRAILING_SPACE_WIDTH;
    }
    
}
