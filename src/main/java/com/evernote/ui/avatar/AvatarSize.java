/*
 * Maps four requested avatar sizes, given in density-independent units, to pixel sizes for the
 * current display, and picks the smallest one that fits a given pixel width. Width and height are
 * always the same value.
 */
package com.evernote.ui.avatar;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.evernote.Evernote;
import com.evernote.util.SystemService;

/**
 * Size of avatar images we request.  These correspond to ranges of sizes the user might be looking for.
 */
public enum AvatarSize {
    SMALL(48), MEDIUM(64), LARGE(128), XLARGE(256);
    /**
     * Runs once per constant when the enum is first used, so the application context and window
     * manager must be ready by then. The size is scaled by display density and rounded up, so
     * LARGE (128) at density 1.5 becomes 192 px.
     */
    private AvatarSize(int size) {
        Context context = Evernote.getEvernoteApplicationContext();
        WindowManager wm = SystemService.windowManager(context);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        mWidthHeightPx = (int)Math.ceil(size * outMetrics.density);
    }
    public int getWidthPx()  { return mWidthHeightPx; }
    public int getHeightPx() { return mWidthHeightPx; }

    /**
     * Checks constants in declaration order and returns the first whose width plus a 4 px
     * tolerance is at least the given width. At density 1, width 66 gives MEDIUM (64 + 4 = 68),
     * and 300 falls through to XLARGE. A width of zero or less gives SMALL.
     */
    public static AvatarSize getAvatarSizeFor(int width) {
        final int fudge = 4;
        for(AvatarSize size : AvatarSize.values()) {
            if(width <= size.getWidthPx() + fudge) {
                return size;
            }
        }
        return AvatarSize.XLARGE;
    }

    public int mWidthHeightPx;
}
