/*
 * The rotation and orientation helpers come in two forms: one takes a context, and the other uses
 * the context stored by init, which must run before any context-less call. Both display lookups go
 * through the application context's window manager and its default display.
 */
package com.evernote.android.camera.util;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import androidx.annotation.NonNull;

/**
 * Display rotation and size helpers. {@link #init(Context)} keeps the application context for the methods without a
 * context parameter.
 */
public final class DisplayUtil {

    private static Context sContext;

    private DisplayUtil() {
        // no instances
    }

    public static void init(@NonNull Context context) {
        // Keeping the application context instead of the passed one avoids holding an activity in
        // a static field.
        sContext = context.getApplicationContext();
    }

    /**
     * @return the rotation of the display in degrees: 0, 90, 180 or 270
     */
    public static int getDisplayRotation() {
        return getDisplayRotation(sContext);
    }

    public static int getDisplayRotation(@NonNull Context context) {
        // Maps the Surface rotation constant to degrees, for example ROTATION_270 gives 270. Any
        // unknown value falls back to 0.
        switch (getDisplay(context).getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            case Surface.ROTATION_0:
            default:
                return 0;
        }
    }

    public static boolean isDisplayPortrait() {
        return isDisplayPortrait(sContext);
    }

    public static boolean isDisplayPortrait(@NonNull Context context) {
        // Reads the resource configuration rather than the display size, so any other orientation,
        // including undefined, counts as not portrait.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * @param realSize {@code true} for the full display including system decorations, {@code false} for the area
     *                 available to the app
     */
    @NonNull
    public static SizeSupport getDisplaySize(@NonNull Context context, boolean realSize) {
        Point point = new Point();
        Display display = getDisplay(context);
        if (realSize) {
            display.getRealSize(point);
        } else {
            display.getSize(point);
        }
        return new SizeSupport(point.x, point.y);
    }

    private static Display getDisplay(Context context) {
        WindowManager windowManager = (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        return windowManager.getDefaultDisplay();
    }
}
