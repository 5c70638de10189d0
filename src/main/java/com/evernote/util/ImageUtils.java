/*
 * Bitmap helpers. They pick a power-of-two decode sample size, scale a bitmap to exact dimensions,
 * and clip a bitmap to rounded corners. The class also loads images by URI through a shared bitmap
 * cache, falling back to the account's download manager. Download results are posted to the main
 * thread through the shared handler, and cache hits are reported right away on the caller's
 * thread.
 */
package com.evernote.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.downloadmanager.IDownloadNotification;
import com.evernote.ui.helper.bitmapcache.BitmapCache;

public class ImageUtils {
    public static final Logger LOGGER = Logger.getLogger(ImageUtils.class.getSimpleName());

    /**
     * Bound to the main looper so the download callbacks below reach the listener on the UI
     * thread.
     */
    public static Handler sHandler = new Handler(Looper.getMainLooper());

    /**
     * Expects options already filled by a bounds-only decode (outWidth and outHeight). Returns 1
     * when the image fits inside the requested size.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int outHeight = options.outHeight;
        final int outWidth = options.outWidth;
        int inSampleSize = 1;

        // Example: a 4000x3000 image with a request of 1000x750 gives halves of 2000x1500. Step 1
        // passes (1500>750, 2000>1000), so the size becomes 2; at 2, 750>750 fails, so 2 is
        // returned and the decode is 2000x1500, still at least the requested size.
        if (outHeight > reqHeight || outWidth > reqWidth) {
            int halfHeight = outHeight / 2;
            int halfWidth = outWidth / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while (halfHeight / inSampleSize > reqHeight
                    && halfWidth / inSampleSize > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Note the argument order: height comes before width. Returns the same bitmap, not a copy,
     * when the size already matches; otherwise it scales each axis on its own, so the aspect ratio
     * may change.
     */
    public static Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
        int width = bm.getWidth();
        int height = bm.getHeight();
        if (newHeight == height && newWidth == width) {
            return bm;
        }
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;
        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        // RESIZE THE BIT MAP
        matrix.postScale(scaleWidth, scaleHeight);

        // "RECREATE" THE NEW BITMAP
        return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);
    }

    /**
     * Callback for loadImage; requestCode is passed back unchanged so one listener can tell
     * requests apart.
     */
    public interface LoadedBitmapInterface {
        public void onLoadingComplete(final String imageUri, final ImageView view, final Bitmap loadedImage, int requestCode);
        public void errorLoadingBitmap(final String imageUri, final ImageView view, int requestCode);
    }

    /**
     * Uses 0 as the request code.
     */
    public static void loadImage(final String imageUri, final ImageView view, final LoadedBitmapInterface loadedBitmapInterface) {
        loadImage(imageUri, view, 0, loadedBitmapInterface);
    }

    public static void loadImage(final String imageUri, final ImageView view, final int requestCode, final LoadedBitmapInterface loadedBitmapInterface) {
        final BitmapCache bitmapCache = BitmapCache.getInstance();
        // On a cache hit the listener runs at once on the calling thread, not through sHandler.
        if(bitmapCache.contains(imageUri)) {
            LOGGER.debug("loadImage - using cache for request for uri " + imageUri);
            loadedBitmapInterface.onLoadingComplete(imageUri, view, bitmapCache.get(imageUri), requestCode);
        } else {
            final Uri imgPreviewUri = Uri.parse(imageUri);
            BitmapFactory.Options bmpOpt = new BitmapFactory.Options();
            // Decodes into a full 8-bit-per-channel config.
            bmpOpt.inPreferredConfig = Bitmap.Config.ARGB_8888;
            try {
                Global.defaultAccount().downloadManager().startAsyncBitmapDownload(
                        imgPreviewUri,
                        bmpOpt,
                        null,
                        new IDownloadNotification() {
                    @Override
                    public void notifyEvent(Uri uri, int eventType, Object syncContext, long notifyIdentifier, Object[] arguments) {
                        try {
                            // Success means the first event argument is a Bitmap; it is cached
                            // before the listener is called, so later requests for the same URI
                            // hit the cache.
                            if (arguments != null && arguments.length != 0 &&
                                    arguments[0] instanceof Bitmap) {
                                final Bitmap bmp = (Bitmap) arguments[0];
                                bitmapCache.put(imageUri, bmp);
                                sHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadedBitmapInterface.onLoadingComplete(imageUri, view, bmp, requestCode);
                                    }
                                });
                                return;
                            }
                        } catch (Exception e) {
                            LOGGER.error("loadImage - exception thrown during call to notifyEvent: ", e);
                        }
                        // Reached on any event without a bitmap or after an exception, so each
                        // such notification reports an error to the listener.
                        sHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                loadedBitmapInterface.errorLoadingBitmap(imageUri, view, requestCode);
                            }
                        });
                    }
                },
                null,
                null);
            } catch (Exception e) {
                // If starting the download throws, the exception is only logged and neither
                // listener method is called.
                LOGGER.error("loadImage - exception thrown during call to startAsyncBitmapDownload: ", e);
            }
        }
    }

    public static Bitmap roundBitmapCorners(Bitmap source, int cornerRadius) {
        return roundBitmapCorners(source, source.getWidth(), source.getHeight(), cornerRadius);
    }

    /**
     * The source is stretched to width x height. A rounded rectangle is painted first as a mask,
     * then SRC_IN keeps source pixels only where that mask is opaque, leaving the corners
     * transparent.
     */
    public static Bitmap roundBitmapCorners(Bitmap source, int width, int height, int cornerRadius) {
        Bitmap rounded = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(rounded);

        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, width, height);
        RectF rectF = new RectF(rect);

        paint.setAntiAlias(true);
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, null, rect, paint);

        return rounded;
    }
}
