/*
 * Decides whether the device should run in tablet mode, and whether it is a large tablet, through
 * two Lazy values whose compute methods read the application context from Evernote. IS_TABLET logs
 * the screen metrics and accepts a TV at once. It then rejects screens whose longest pixel side is
 * short for their density, or whose physical diagonal is under 6.5 inches. Otherwise it requires
 * the large or x-large layout bucket. isLargeTablet checks IS_LARGE_TABLET, a diagonal test, only
 * after isTablet has returned true.
 */
package com.evernote.util;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.util.function.Lazy;

/**
 * Utilities for interacting with tablet devices.
 */
public class TabletUtil {
    public static final Logger LOGGER = Logger.getLogger(TabletUtil.class);

    public static final Lazy<Boolean> IS_TABLET = new Lazy<Boolean>() {
        @Override @NonNull public Boolean compute() {
            // Determine if this is running on a tablet device.
            Context context = Evernote.getEvernoteApplicationContext();

            // Masking keeps only the size bucket bits of screenLayout, so the value can be
            // compared directly with the SCREENLAYOUT_SIZE constants even when other layout flags
            // are set.
            int screenSize = context.getResources().getConfiguration().screenLayout &
                    Configuration.SCREENLAYOUT_SIZE_MASK;
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();

            String sizeString = getSizeString(screenSize);
            String densityString = getDensityString(metrics.densityDpi);
            LOGGER.info("Screen size is " + sizeString + " density is " + densityString);
            LOGGER.info("Display size: width=" + metrics.widthPixels + " height=" +
                    metrics.heightPixels);
            LOGGER.info("Display size: xDpi=" + metrics.xdpi + " yDpi=" + metrics.ydpi +
                    " scaleFactor=" + metrics.density);

            // The TV check runs before every size check, so a TV counts as a tablet whatever its
            // resolution or diagonal.
            if (isGoogleTV(context)) {
                LOGGER.debug("isTablet() - It's a Google TV! so run tablet.");
                return true;
            }

            // Higher densities require a longer side before the screen counts as a tablet.
            int maxDimension = Math.max(metrics.heightPixels, metrics.widthPixels);
            LOGGER.debug("isTablet() height=" + metrics.heightPixels + " width=" +
                    metrics.widthPixels + " longestSide=" + maxDimension);

            // Denser screens need a longer side. For example, 1280x800 at 240 dpi (high) passes
            // because 1280 is at least 1200 and the density is below x-high, while the same pixels
            // at 320 dpi fail because 1280 is below 1600.
            if ((maxDimension < 800 || (maxDimension < 1200
                    && metrics.densityDpi >= DisplayMetrics.DENSITY_HIGH))
                    || (maxDimension < 1600 && metrics.densityDpi >= DisplayMetrics.DENSITY_XHIGH)) {
                LOGGER.debug("isTablet() - Resolution is too low (" + maxDimension + ") density (" +
                        densityString + "), so should not run tablet mode");
                return Boolean.FALSE;
            }

            double diagonalSize = getDiagonal(metrics);
            // getDiagonal returns NaN on error, and NaN < 6.5 is false, so a failed measurement
            // does not reject here and the decision falls to the layout bucket.
            if (diagonalSize < 6.5) {
                LOGGER.debug("isTablet() - physical size is too small, so should not run tablet " +
                        "mode");
                return Boolean.FALSE;
            }

            // Small, normal and undefined buckets give false even after the pixel and diagonal
            // checks have passed.
            final boolean result = screenSize == Configuration.SCREENLAYOUT_SIZE_LARGE ||
                    screenSize == Configuration.SCREENLAYOUT_SIZE_XLARGE;

            LOGGER.debug("isTablet() - result: " + result);
            return result;
        }

        // These labels feed only the log lines. A density without a named case, such as 480, is
        // shown as its raw value, "480dpi".
        public final String getDensityString(int densityDpi) {
            String densityString;
            switch (densityDpi) {
                case DisplayMetrics.DENSITY_LOW:
                    densityString = "low";
                    break;
                case DisplayMetrics.DENSITY_MEDIUM:
                    densityString = "medium";
                    break;
                case DisplayMetrics.DENSITY_HIGH:
                    densityString = "high";
                    break;
                case DisplayMetrics.DENSITY_XHIGH:
                    densityString = "x-high";
                    break;
                default:
                    densityString = densityDpi + "dpi";
                    break;
            }
            return densityString;
        }

        public final String getSizeString(int screenSize) {
            String sizeString;
            switch (screenSize) {
                case Configuration.SCREENLAYOUT_SIZE_SMALL:
                    sizeString = "small";
                    break;
                case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                    sizeString = "normal";
                    break;
                case Configuration.SCREENLAYOUT_SIZE_LARGE:
                    sizeString = "large";
                    break;
                case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                    sizeString = "x-large";
                    break;
                default:
                    // Any bucket outside the four named ones is logged with its raw masked value.
                    sizeString = "unknown (" + screenSize + ")";
                    break;
            }

            return sizeString;
        }
    };
    public static final Lazy<Boolean> IS_LARGE_TABLET = new Lazy<Boolean>() {
        @Override @NonNull public Boolean compute() {
            Context context = Evernote.getEvernoteApplicationContext();
            // A TV is never a large tablet, although IS_TABLET accepts it as a tablet.
            final boolean googleTV = isGoogleTV(context);
            if (googleTV) {
                LOGGER.debug("isLargeTablet() - It's a Google TV so return false");
                return false;
            }

            final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            // The comparison is strict, so exactly 8.5 inches, and NaN from a failed measurement,
            // both give false.
            return getDiagonal(metrics) > 8.5;
        }
    };

    public static boolean isLargeTablet() {
        // Short-circuit evaluation means IS_LARGE_TABLET is only computed once isTablet has
        // returned true.
        return isTablet() && IS_LARGE_TABLET.get();
    }

    public static double getDiagonal(DisplayMetrics metrics) {
        try {
            // Dividing pixels by dots per inch on each axis gives inches. For example, 1600x2560
            // at 320 dpi on both axes is 5 by 8 inches, so the diagonal is sqrt(89), about 9.43.
            final float realHeight = (metrics.heightPixels / metrics.ydpi);
            final float realWidth = (metrics.widthPixels / metrics.xdpi);
            final double diagonalSize = Math.sqrt(Math.pow(realHeight, 2)
                    + Math.pow(realWidth, 2));

            LOGGER.debug("Calculated screen dimensions: height=" + realHeight + " width=" +
                    realWidth + " diagonal=" + diagonalSize);

            return diagonalSize;

        } catch (Exception e) {
            LOGGER.error("isTablet() - error calculating physical size", e);
            return Double.NaN;
        }
    }

    /**
     * The result depends only on whether the shared feature checker reports the TV system feature
     * string.
     */
    public static boolean isGoogleTV(@NonNull Context context) {
        final boolean googleTV = Global.features().hasSystemFeature(context, "com.google.android.tv");

        if (googleTV) {
            LOGGER.debug("isGoogleTV() - It's a Google TV!");
            return true;
        }

        return false;
    }

    /**
     * Check if the screen currently has the expanded size property
     * @return true if the screen size is large; false if not
     */
    public static boolean isExpandedState() {
        // Only the large bucket matches here, so an x-large screen returns false, unlike the
        // IS_TABLET test, which accepts both.
        return (Evernote.getEvernoteApplicationContext().getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static boolean isTablet() {
        return IS_TABLET.get();
    }
}
