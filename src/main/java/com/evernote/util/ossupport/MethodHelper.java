/*
 * Groups small platform helpers: a check that the native camera library is available, date
 * formatting into a reused builder, and switching a view to software drawing.
 */
package com.evernote.util.ossupport;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;

import com.evernote.android.pagecam.PageCamNativeLoader;

import java.util.Formatter;

public class MethodHelper {

    /**
     * Whether the native camera library (BCTransform) could be loaded.
     */
    public static boolean isNativeCameraLibraryAvailable() {
        return PageCamNativeLoader.INSTANCE.isAvailable();
    }

    /**
     * Formats one point in time with DateUtils flags, reusing the formatter and its builder (which
     * is cleared first).
     */
    public static String getFormattedString(Context context, Formatter formatter, StringBuilder builder, long millis, int flags) {
        // formatDateRange appends to the formatter, which writes into this builder; without
        // clearing it, earlier results would prefix the new one.
        builder.setLength(0);
        // Passing the same value as start and end formats a single instant.
        return DateUtils.formatDateRange(context, formatter, millis, millis, flags).toString();
    }

    /**
     * Draws the view on a software layer (dashed lines are not drawn with hardware acceleration).
     */
    public static void setSoftwareRendering(View view) {
        if (view != null) {
            // A null paint keeps the view's own paint for the layer.
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }
}
