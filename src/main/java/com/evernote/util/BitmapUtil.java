package com.evernote.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Picture;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.Preferences;
import com.evernote.android.arch.log.compat.Logger;
import com.larvalabs.svgandroid.SVG;
import com.larvalabs.svgandroid.SVGBuilder;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Helper for loading large bitmaps and scaling them down to the desired view size (reduces memory usage)
 */
public class BitmapUtil {
    /**
     * Name of the preferences file. Its keys are the ids of SVG resources whose build has started
     * but not finished.
     */
    public static final String BITMAP_UTIL_PREF = "BITMAP_UTIL_PREF";

    /**
     * Fits a target box to the aspect ratio of a Picture and computes the horizontal offset for
     * drawing it.
     */
    public static class ResolvedPictureDimensions {
        public int xOffset;
        public int width;
        public int height;
        public boolean adjustHeight;
        public Picture picture;

        public ResolvedPictureDimensions()
        {
        }

        /**
         * Recomputes immediately, so width and height may end up different from the values passed
         * in.
         */
        public void setAttributes(final int width, final int height, final boolean autoAdjustHeight, final Picture picture) {
            this.width = width;
            this.height = height;
            this.adjustHeight = autoAdjustHeight;
            this.picture = picture;
            invoke();
        }

        public ResolvedPictureDimensions(final int width, final int height, final boolean autoAdjustHeight, final Picture picture) {
            setAttributes(width, height, autoAdjustHeight, picture);
        }

        public int getHeight() {
            return height;
        }

        public int getWidth() {
            return width;
        }

        public int getxOffset() {
            return xOffset;
        }

        /**
         * If the picture is null, or either height is 0 or less, width and height stay as given
         * and xOffset stays 0.
         */
        public final ResolvedPictureDimensions invoke() {
            xOffset = 0;

            if(picture != null) {
                int svgWidth = picture.getWidth();
                int svgHeight = picture.getHeight();

                // Protect against divide by zero
                if (svgHeight > 0 && height > 0) {
                    float svgAspectRatio = (float) svgWidth / (float) svgHeight;
                    int originalWidth = width;
                    int originalHeight = height;

                    float aspectRatio = (float) width / (float) height;

                    // compare to float value with an acceptable tolerance for differences in aspect ratio
                    final double delta = 0.05;
                    // Tolerates a 0.05 difference in width/height ratio. Beyond that, width is
                    // changed by default, or height when adjustHeight is set. Example: a 200x100
                    // target with a 100x100 SVG gives width 100. With adjustHeight it gives height
                    // 200 instead.
                    if ( Math.abs(svgAspectRatio - aspectRatio) > delta) {
                        LOGGER.warn("setSvgImage - desired width and height are beyond acceptable aspect ratio distortion");
                        if (!adjustHeight) {
                            width = (int)((float)height * svgAspectRatio);
                        } else {
                            height = (int)((float)width / svgAspectRatio);
                        }
                    }
                    // Half the change in width, so 200 narrowed to 100 gives 50. It is 0 when only
                    // the height changed.
                    xOffset = (originalWidth - width)/2 ;

                    LOGGER.debug("setSvgImage - svgWidth:" + svgWidth + " svgHeight:" +
                            svgHeight + " originalWidth:" + originalWidth + " width:" + width +
                            " originalHeight:" + originalHeight + " height:" + height +
                            " svgAspectRatio:" + svgAspectRatio + " aspectRatio:" + (float) width / (float) height + " xOffset:" + xOffset);
                } else {
                    LOGGER.error("setSvgImage - svgHeight and/or height are not greater than 0!");
                }
            } else {
                LOGGER.error("setSvgImage - picture is null");
            }

            return this;
        }


    }

    public static final Logger LOGGER = Logger.getLogger(BitmapUtil.class);
    /**
     * Pictures are held strongly for the life of the process. Bitmaps are held only weakly and may
     * be collected. There is one bitmap per resource id, so a request at another size replaces it.
     */
    public static final Map<Integer, Picture> sSvgMap = Collections.synchronizedMap(new HashMap<Integer, Picture>());
    public static final Map<Integer, WeakReference<Bitmap>> sSvgBitmapMap = Collections.synchronizedMap(new HashMap<Integer, WeakReference<Bitmap>>());
    /**
     * Posts to the main thread, where ImageView updates must run.
     */
    public static Handler sHandler = new Handler(Looper.getMainLooper());

    /**
     * Calculates optimal inSampleSize based on desired width and height
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {

        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        LOGGER.debug("calculateInSampleSize width=" + width + " height=" + height);

        // Downsamples only when the image exceeds the request, using the ratio on its shorter
        // side, floored. Example: 4000x3000 requested at 1000x1000 gives 3. The result can be 0,
        // as with 2000x500 at 1000x1000, and BitmapFactory treats values below 1 as 1.
        if (height > reqHeight || width > reqWidth) {

            if (width > height) {
                inSampleSize = (int) Math.floor((float)height / (float)reqHeight);
            } else {
                inSampleSize = (int) Math.floor((float)width / (float)reqWidth);
            }
        }

        return inSampleSize;
    }

    /**
     * Drops only the cached bitmaps; the parsed Pictures in sSvgMap are kept.
     */
    public static void clearSvgCache() {
        if (sSvgBitmapMap != null && !sSvgBitmapMap.isEmpty()) {
            sSvgBitmapMap.clear();
        }
    }

    /**
     * Removes every crash marker, so hasCrashedDuringSvg returns false afterwards.
     */
    public static void clearSvgPrefs(Context context) {
        Preferences.getPreferences(context, BITMAP_UTIL_PREF).edit().clear().apply();
    }

    /**
     * Any key left over means an SVG build started and never removed its marker, for example
     * because the process died mid-build.
     */
    public static boolean hasCrashedDuringSvg(Context context) {
        SharedPreferences prefs = Preferences.getPreferences(context, BITMAP_UTIL_PREF);
        int numKeys = prefs.getAll().size();
        LOGGER.debug("hasCrashedDuringSvg(): Number of SVGs = " + numKeys);
        return numKeys > 0;
    }

    /**
     * Decodes the image at the provided resId
     */
    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId,
                                                int reqWidth, int reqHeight) {
        return decodeSampledBitmapFromResource(res, resId, reqWidth, reqHeight, false);
    }

    /**
     * Decodes the image at the provided resId
     */
    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId,
                                                int reqWidth, int reqHeight, boolean allowDegrade) {
        // Load just the dimensions first
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only fills outWidth and outHeight; no pixels are allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, resId, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        try {
            // Must be reset, otherwise the second decode again reads only the bounds and returns
            // no bitmap.
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeResource(res, resId, options);
        } catch(OutOfMemoryError e) {
            LOGGER.debug("Not enough memory to decode bitmap!");
            if(allowDegrade) {
                LOGGER.debug("Degrading image quality ... ");
                try {
                    // Try decoding the image at a lower quality to use less memory
                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                    return BitmapFactory.decodeResource(res, resId, options);
                } catch (OutOfMemoryError ofme) {
                    LOGGER.error("... Failed!");
                }
            }
        }

        // Reached when the decode runs out of memory and degrading is disabled or also fails.
        LOGGER.error("... Returning no image.");
        return null;
    }

    /**
     * Returns the {@link Picture} for a given SVG resId
     * For faster parsing, it recommended to perform this opertraition in a background thread
     * This will cache the picture based upon the resId if it is not already in the cache
     */
    public static Picture getPicture(int svgResId, Context context) {
        Picture svgPicture = sSvgMap.get(svgResId);
        if (svgPicture == null) {
            long startTime = System.currentTimeMillis();
            LOGGER.debug("setSvgImage - start");

            // Mark the SVG resource ID in preferences; if building the SVG crashes, the entry remains
            // and is detected by hasCrashedDuringSvg
            SharedPreferences prefs = Preferences.getPreferences(context, BITMAP_UTIL_PREF);
            SharedPreferences.Editor editor = prefs.edit();
            String id = Integer.toString(svgResId);
            // commit writes synchronously, so the marker is on disk before a crash during the
            // build. apply is the fallback when commit fails.
            if (!editor.putBoolean(id, true).commit()) {
                editor.putBoolean(id, true).apply();
            }

            SVG svg = new SVGBuilder().readFromResource(context.getResources(), svgResId).build();

            // If we're here, assume we didn't crash during SVG building
            editor.remove(id).apply();

            svgPicture = svg.getPicture();
            long endTime = System.currentTimeMillis();
            LOGGER.debug("setSvgImage - time to build: " + (endTime - startTime) + " milliseconds");
            sSvgMap.put(svgResId, svgPicture);
        } else {
            LOGGER.debug("setSvgImage - found in cache");
        }

        return svgPicture;
    }

    /**
     * Returns a bitmap of the given size with the SVG drawn into it, reusing a cached bitmap of the same size
     */
    @Nullable
    public static Bitmap getSvgBitmap(int svgResId, int width, int height, Context context) {
        // MATCH_PARENT is -1, which is not a pixel size.
        if (context == null) {
            LOGGER.error("setSvgImage - context is null; aborting!");
            return null;
        } else if (svgResId <= 0) {
            LOGGER.error("setSvgImage - svgResId is less than or equal to 0; aborting!");
            return null;
        } else if (width == ViewGroup.LayoutParams.MATCH_PARENT || height == ViewGroup.LayoutParams.MATCH_PARENT) {
            LOGGER.error("setSvgImage - illegal layout width and height; aborting!");
            return null;
        }

        try {
            final WeakReference<Bitmap> bitmapReference = sSvgBitmapMap.get(svgResId);

            Bitmap drawnBitmap = null;
            if (bitmapReference != null) {
                drawnBitmap = bitmapReference.get();
            }

            // A cached bitmap is reused only if it is still referenced, not recycled, and exactly
            // the requested size.
            if (drawnBitmap != null
                    && !drawnBitmap.isRecycled()
                    && drawnBitmap.getWidth() == width
                    && drawnBitmap.getHeight() == height) {
                return drawnBitmap;
            }

            // Here the picture is stretched to fill the whole bitmap, with no aspect correction.
            // It is built without the crash marker that getPicture writes.
            drawnBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Picture svgPicture = sSvgMap.get(svgResId);
            if (svgPicture == null) {
                long startTime = System.currentTimeMillis();
                LOGGER.debug("setSvgImage - start");
                svgPicture = new SVGBuilder().readFromResource(context.getResources(), svgResId).build().getPicture();
                LOGGER.debug("setSvgImage - time to build: " + (System.currentTimeMillis() - startTime) + " milliseconds");
                sSvgMap.put(svgResId, svgPicture);
            } else {
                LOGGER.debug("setSvgImage - found in cache");
            }

            Canvas svgCanvas = new Canvas(drawnBitmap);
            svgCanvas.drawPicture(svgPicture, new Rect(0, 0, width, height));
            sSvgBitmapMap.put(svgResId, new WeakReference<>(drawnBitmap));
            return drawnBitmap;
        } catch (OutOfMemoryError e) {
            LOGGER.error("setSvgImage - OutOfMemory exception thrown: ", e);
            SystemUtils.reportException(e);
            // After running out of memory, every cached bitmap reference is dropped.
            clearSvgCache();
        } catch (Throwable t) {
            LOGGER.error("Error parsing svg", t);
            SystemUtils.reportException(t);
        }
        return null;
    }

    /**
     * Calls setSvgImage on an ImageView, using the dimensions of the "src" {@link ImageView}
     * This call will check the cache for an existing {@link Bitmap} for the given resource resId
     * If one does not exist, it will create the bitmap on a background thread and then notify the UI to update
     * by calling {@link ImageView#setImageBitmap}
     * @param imageView
     * @param svgResId
     * @param context
     */
    public static void setSvgImage(final ImageView imageView, final int svgResId, Context context)
    {
        if (Evernote.hasExceededSvgCrashThreshold()) {
            LOGGER.error("setSvgImage - app has crashed too many times during SVG unpacking this version, avoid building SVGs!");
            return;
        } else if (imageView == null) {
            LOGGER.error("setSvgImage - imageView is null; aborting!");
            return;
        }

        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        // Sizes come from the layout params, so a MATCH_PARENT dimension is rejected by the
        // overload called here.
        setSvgImage(imageView, svgResId, layoutParams.width, layoutParams.height, context);
    }

    /**
     * Sets an SVG image (via {@link #setSvgImage(ImageView, int, int, int, Context, boolean, int, boolean, boolean)}) to
     * the given {@link ImageView} with desired width and height
     * @param imageView
     * @param svgResId
     * @param width
     * @param height
     * @param context
     */
    public static void setSvgImage(final ImageView imageView, final int svgResId, final int width, final int height, final Context context)
    {
        // Defaults are no height adjustment, corner radius 0, and both corner flags false.
        setSvgImage(imageView, svgResId, width, height, context, false, 0, false, false);
    }

    /**
     * Create a bitmap with an svg drawn into it and set it as the source for an {@link ImageView}
     * The image will be cached according to the resource ID
     * The "width" and "height" are the desired image size of the final bitmap.  The "auto" adjust height value tells the code to adjust the height
     * to maintain the same aspect ratio as the svg since we are not scaling the svg
     * Corner rounding is applied only when the image is set on the main thread.
     * @param imageView - the imageView to set
     * @param svgResId - the resource Id of the svg
     * @param finalWidth - the desired image width
     * @param finalHeight - the desired height of the image
     * @param context
     * @param bAutoAdjustHeight - auto adjust the height of the image so we maintain the native aspect ratio (and avoid distorting the y-axis)
     * @param cornerRadius - the corner radius of the rounded rect desired
     * @param corner1 - corner flag passed to {@link ViewUtil#getRoundedCornerBitmap}
     * @param corner2 - corner flag passed to {@link ViewUtil#getRoundedCornerBitmap}
     */
    public static void setSvgImage(final ImageView imageView, final int svgResId, final int finalWidth, final int finalHeight, final Context context,
                                          boolean bAutoAdjustHeight, final int cornerRadius, boolean corner1, boolean corner2) {

        if (Evernote.hasExceededSvgCrashThreshold()) {
            LOGGER.error("setSvgImage - app has crashed too many times during SVG unpacking this version, avoid building SVGs!");
            return;
        } else if (imageView == null) {
            LOGGER.error("setSvgImage - imageView is null; aborting!");
            return;
        } else if (context == null) {
            LOGGER.error("setSvgImage - context is null; aborting!");
            return;
        } else if (svgResId <= 0) {
            LOGGER.error("setSvgImage - svgResId is less than or equal to 0; aborting!");
            return;
        } else if (finalWidth == ViewGroup.LayoutParams.MATCH_PARENT || finalHeight == ViewGroup.LayoutParams.MATCH_PARENT) {
            LOGGER.error("setSvgImage - illegal layout width and height; aborting!");
            return;
        }

        // If we are on the main thread, set the image to null so that the UI gets some visual feedback while we come up with the right image
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            // Only touched on the main thread, since views must not be changed from other threads.
            imageView.setImageBitmap(null);
        }

        try {
            final WeakReference<Bitmap> bitmapReference = sSvgBitmapMap.get(svgResId);

            Bitmap drawnBitmap = null;
            if (bitmapReference != null) {
                drawnBitmap = bitmapReference.get();
            }

            // Reuse the cached bitmap only if it has the requested size; otherwise create a new one.
            // With bAutoAdjustHeight the height is resolved from the picture, so only the width is compared.
            if (drawnBitmap == null
                    || drawnBitmap.isRecycled()
                    || drawnBitmap.getWidth() != finalWidth
                    || (!bAutoAdjustHeight && drawnBitmap.getHeight() != finalHeight)) {
                //If we're on the main thread, spin up a thread to make the bitmap, which then updates the main thread
                if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                    LOGGER.debug("setSvgImage - bitmap not found, create the bitmap in a background thread");
                    // The background thread re-enters through the five-argument overload. It
                    // therefore runs with bAutoAdjustHeight false and cornerRadius 0, whatever was
                    // passed here.
                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            setSvgImage(imageView, svgResId, finalWidth, finalHeight, context);
                        }

                    };
                    thread.start();
                    return;
                }
                // getPicture writes the crash marker and may throw; errors are caught below.
                Picture svgPicture = getPicture(svgResId, context);


                // A WRAP_CONTENT side (from the layout params) takes the picture's own size.
                int bitmapWidth = finalWidth == ViewGroup.LayoutParams.WRAP_CONTENT ? svgPicture.getWidth() : finalWidth;
                int bitmapHeight = finalHeight == ViewGroup.LayoutParams.WRAP_CONTENT ? svgPicture.getHeight() : finalHeight;
                ResolvedPictureDimensions pictureDimensions = new ResolvedPictureDimensions(bitmapWidth, bitmapHeight, bAutoAdjustHeight, svgPicture);
                int xOffset = pictureDimensions.getxOffset();
                int width = pictureDimensions.getWidth();
                int height = pictureDimensions.getHeight();
                drawnBitmap = Bitmap.createBitmap(bitmapWidth, height, Bitmap.Config.ARGB_8888);

                Canvas svgCanvas = new Canvas(drawnBitmap);
                // The picture is drawn centred in a box that may be narrower than the bitmap. The
                // rest of the new ARGB_8888 bitmap stays transparent.
                svgCanvas.drawPicture(svgPicture, new Rect(xOffset, 0, width + xOffset, height));
                sSvgBitmapMap.put(svgResId, new WeakReference<>(drawnBitmap));
            }

            // Corner rounding is applied only on the main thread. The background path posts the
            // bitmap unrounded.
            if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                imageView.setImageBitmap(ViewUtil.getRoundedCornerBitmap(drawnBitmap, cornerRadius, corner1, corner2));
            } else {
                final Bitmap finalBitmap = drawnBitmap;
                sHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        imageView.setImageBitmap(finalBitmap);
                    }
                });
            }
        } catch (OutOfMemoryError e) {
            // Unlike getSvgBitmap, the bitmap cache is not cleared here.
            LOGGER.error("setSvgImage - OutOfMemory exception thrown: ", e);
            SystemUtils.reportException(e);
        } catch (Throwable t) {
            LOGGER.error("Error parsing svg", t);
            SystemUtils.reportException(t);
        }
    }
}
