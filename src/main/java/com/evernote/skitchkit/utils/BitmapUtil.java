package com.evernote.skitchkit.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import com.evernote.android.arch.log.compat.Logger;

import java.util.Locale;

public class BitmapUtil {
    public static final String TAG = "com.evernote.skitchkit.utils.BitmapUtil";

    public static final String SAMSUNG_S3_MODEL = "GT-I9300";

    /**
     * Allocates a bitmap of the required dimensions with dimensions width x height.
     *
     * @param tag        - Unique Tag that will appear in the log.
     * @param width  - The width of the bitmap.
     * @param height - The height of the bitmap.
     * @return - A bitmap of the specified dimensions.
     */
    public static Bitmap loadBitmap(String tag, int width, int height, Bitmap.Config bitmapConfig) {
        Bitmap bmp = Bitmap.createBitmap(width, height, bitmapConfig);
        Logger.v("loadBitmap - allocated bitmap from caller, "
                + tag + ", with size = " + humanReadableByteCount(getBitmapSize(bmp), true));
        return bmp;
    }

    public static int getBitmapSize(Bitmap bitmap) {
        if (bitmap == null) {
            Logger.v("getBitmapSize - bitmap is null; returning -1");
            // A null bitmap reports -1, which humanReadableByteCount prints as "-1 B" because it
            // is below the unit.
            return -1;
        } else {
            return bitmap.getAllocationByteCount();
        }
    }

    /**
     * Returns a human readable string representation for a size where "bytes" is the number of bytes
     * target.
     */
    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) return bytes + " B";
        // exp picks the largest power of the unit not above bytes. For 1536 bytes with si false,
        // log(1536)/log(1024) is about 1.06, so exp is 1, the prefix is "Ki" and the result is
        // "1.5 KiB". With si true it is "1.5 kB".
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        final String prefix = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        // Locale.US keeps the decimal point a '.' whatever the device locale.
        return String.format(Locale.US, "%.1f %sB", bytes / Math.pow(unit, exp), prefix);
    }

    public static BitmapFactory.Options getOptions() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        options.inDither = shouldDither();
        // A sample size of 1 decodes at full resolution.
        options.inSampleSize = 1;
        options.inPreferredConfig = getPreferredBitmapConfig();
        return options;
    }

    public static Bitmap.Config getPreferredBitmapConfig() {
        return getPreferredBitmapConfig(false);
    }

    public static Bitmap.Config getPreferredBitmapConfig(boolean doNotUpscale) {
        // RGB_565 is chosen only when doNotUpscale is true on a device that isLowMemoryDevice
        // reports. Otherwise the config is ARGB_8888.
        if (!doNotUpscale) {
            return Bitmap.Config.ARGB_8888;
        } else {
            return isLowMemoryDevice() ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888;
        }
    }

    public static Bitmap.Config getBitmapConfig(boolean doNotUpscale) {
        if (!doNotUpscale) {
            return Bitmap.Config.ARGB_8888;
        } else {
            return isLowMemoryDevice() ? Bitmap.Config.RGB_565 : Bitmap.Config.ARGB_8888;
        }
    }

    public static Bitmap.Config getBitmapConfig() {
        return getBitmapConfig(false);
    }

    public static boolean shouldDither() {
        return isLowMemoryDevice();
    }

    public static boolean isLowMemoryDevice() {
        // Only an exact match of the build model with SAMSUNG_S3_MODEL counts. This one check
        // drives both dithering and the RGB_565 choice.
        return Build.MODEL.equals(SAMSUNG_S3_MODEL);
    }
}
