/*
 * Small stateless helpers for views: blending colors, converting dp to pixels, reading system bar
 * sizes from the platform's own dimension resources, tinting drawables, and delivering a view's
 * size once layout has given it one. The size callback runs at once when the view already has a
 * size; otherwise it waits on a one-shot global layout listener.
 */
package com.evernote.android.multishotcamera.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.evernote.android.arch.log.compat.Logger;

/**
 * Simple class with view utility methods.
 */
public final class ViewUtil {

    public interface MeasureMeantCallback {
        void onMeasured(View view, int width, int height);
    }

    private ViewUtil() {}

    /**
     * The ratio is the weight of color1, e.g. ratio 0.25 with reds 200 and 100 gives 50 + 75 =
     * 125. Channels are truncated by the int cast, and alpha is dropped, so the result is always
     * opaque.
     */
    public static int blendColors(int color1, int color2, float ratio) {
        final float inverseRatio = 1f - ratio;

        float r = Color.red(color1) * ratio + Color.red(color2) * inverseRatio;
        float g = Color.green(color1) * ratio + Color.green(color2) * inverseRatio;
        float b = Color.blue(color1) * ratio + Color.blue(color2) * inverseRatio;

        return Color.rgb((int) r, (int) g, (int) b);
    }

    public static int dpToPixels(Context context, float dp) {
        // Adding 0.5 before the cast rounds positive values to the nearest pixel, e.g. 3dp at
        // density 2.625 gives 7.875 + 0.5 = 8.375, so 8.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()) + 0.5f);
    }

    /**
     * Get the height of the nav bar at the bottom of the screen.
     *
     * @param context the context
     * @param isPortrait is the app in portrait mode
     * @return Int of the nav bar height
     */
    public static int getNavBarHeight(Context context, boolean isPortrait) {

        try {
            String resourceName;
            // Tablets read the landscape height resource in landscape; phones read
            // navigation_bar_width instead. A missing resource (id 0) or any exception gives 0.
            if (isTablet(context)) {
                resourceName = "navigation_bar_height";
                if (!isPortrait) {
                    resourceName = "navigation_bar_height_landscape";
                }
            } else {
                resourceName = "navigation_bar_height";
                if (!isPortrait) {
                    resourceName = "navigation_bar_width";
                }
            }

            Resources resources = context.getResources();
            int resourceId = resources.getIdentifier(resourceName, "dimen", "android");
            if (resourceId > 0) {
                return resources.getDimensionPixelSize(resourceId);
            }
        } catch (Throwable e) {
            Logger.w(e);
        }

        return 0;
    }

    /**
     * Get the height of the status bar at the top of the screen.
     *
     * @return Int of the status bar height
     */
    public static int getStatusBarHeight(@NonNull Resources resources) {
        int statusbarHeight = 0;
        // Looked up by name in the platform package; returns 0 when the resource does not exist.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusbarHeight = resources.getDimensionPixelSize(resourceId);
        }

        return statusbarHeight;
    }

    public static Drawable getTintedDrawable(Context context, @DrawableRes int id, @ColorRes int
            colorId) {
        Drawable drawable = ContextCompat.getDrawable(context, id);
        if (drawable != null) {
            // SRC_IN keeps the drawable's alpha and replaces its color; a null drawable is
            // returned as null.
            drawable.setColorFilter(ContextCompat.getColor(context, colorId), PorterDuff
                    .Mode.SRC_IN);
        }
        return drawable;
    }

    private static boolean isTablet(Context context) {
        // Masks the size bits of screenLayout, so both large and xlarge screens count as tablets.
        return (((context.getResources().getConfiguration().screenLayout & Configuration
                .SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE));
    }

    /**
     * Calls back at once if either dimension is already nonzero. Otherwise the listener fires on
     * the first layout that gives a nonzero dimension and then removes itself, so the callback
     * runs only once.
     */
    public static void waitForFirstMeasureMent(final View view, final MeasureMeantCallback callback) {
        if (view.getWidth() == 0 && view.getHeight() == 0) {
            view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    if (view.getWidth() != 0 || view.getHeight() != 0) {
                        callback.onMeasured(view, view.getWidth(), view.getHeight());
                        view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
        } else {
            callback.onMeasured(view, view.getWidth(), view.getHeight());
        }
    }
}
