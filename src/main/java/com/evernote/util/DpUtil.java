/*
 * Scales a dp value by the context's display density into whole pixels.
 */
package com.evernote.util;

import android.content.Context;

/**
 * Converts density-independent pixels to pixels.
 */
public final class DpUtil {

    private DpUtil() {
    }

    /**
     * dp to px with the display density of the context, rounded to the nearest pixel.
     */
    public static int dip2px(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds the value: 3 dp at density 1.5 is 4.5 + 0.5 = 5
        // px.
        return (int) (dp * density + 0.5f);
    }
}
