/*
 * Draws an oval-clipped image and then, when the border colour isn't fully transparent, strokes a
 * ring of fixed dp width just inside the view's bounds. setBorderColor updates the paint and asks
 * for a redraw, and onDraw reads the same colour to decide whether to draw the ring.
 */
package com.evernote.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.evernote.ui.rounded.RoundedImageView;

/**
 * A round image with a coloured ring around it, used for the avatars of the people editing or who
 * edited a note; the ring shows the colour given to each person.
 */
public class CircleImageView extends RoundedImageView {

    /** Width of the ring in dp. */
    public static final float BORDER_WIDTH_DP = 2f;

    public final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Transparent by default, so no ring is drawn until a colour is set.
     */
    public int mBorderColor = Color.TRANSPARENT;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOval(true);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        // Converts dp to pixels: 2dp at density 3 gives a 6px stroke.
        mBorderPaint.setStrokeWidth(BORDER_WIDTH_DP * context.getResources().getDisplayMetrics().density);
        mBorderPaint.setColor(mBorderColor);
    }

    @ColorInt
    public int getBorderColor() {
        return mBorderColor;
    }

    public void setBorderColor(@ColorInt int borderColor) {
        // The same colour means there is nothing to redraw.
        if (borderColor == mBorderColor) {
            return;
        }
        mBorderColor = borderColor;
        mBorderPaint.setColor(borderColor);
        invalidate();
    }

    @Override
    public void onDraw(@NonNull Canvas canvas) {
        super.onDraw(canvas);
        // Any colour with zero alpha skips the ring, whatever its RGB values.
        if (Color.alpha(mBorderColor) == 0) {
            return;
        }
        // The ring is drawn inside the bounds, centred on the edge of the clipped image.
        float halfStroke = mBorderPaint.getStrokeWidth() / 2f;
        // Insetting by half the stroke keeps the ring inside the view: a 100x80 view with a 6px
        // stroke gives radius 37, so the ring's outer edge lies at 40.
        float radius = Math.min(getWidth(), getHeight()) / 2f - halfStroke;
        if (radius > 0) {
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, mBorderPaint);
        }
    }
}
