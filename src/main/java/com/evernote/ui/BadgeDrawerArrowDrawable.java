/*
 * Draws the normal drawer toggle icon and, while enabled, a filled anti-aliased dot in the
 * work_chat_block_red color at its top right corner, whose radius is 16% of the icon width.
 * setEnabled triggers a redraw only when the flag actually changes.
 */
package com.evernote.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;
import androidx.core.content.ContextCompat;

import com.obnevio.everconnection.R;

/**
 * The drawer toggle's hamburger/arrow icon with a dot at its top right corner that tells that
 * something new waits in the drawer.
 */
public class BadgeDrawerArrowDrawable extends DrawerArrowDrawable {

    // Dot radius as a fraction of the icon's width.
    private static final float BADGE_RADIUS_RATIO = 0.16f;

    private final Paint mBadgePaint;
    private boolean mEnabled;

    public BadgeDrawerArrowDrawable(Context context) {
        super(context);
        mBadgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBadgePaint.setColor(ContextCompat.getColor(context, R.color.work_chat_block_red));
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (!mEnabled) {
            return;
        }
        Rect bounds = getBounds();
        float radius = bounds.width() * BADGE_RADIUS_RATIO;
        // The centre sits one radius in from the right and top edges, so the dot touches both.
        // Example: a 48 px wide icon gives a radius of 7.68 px, centred 7.68 px in from each edge.
        canvas.drawCircle(bounds.right - radius, bounds.top + radius, radius, mBadgePaint);
    }

    public void setEnabled(boolean enabled) {
        if (mEnabled != enabled) {
            mEnabled = enabled;
            invalidateSelf();
        }
    }

    public boolean isEnabled() {
        return mEnabled;
    }
}
