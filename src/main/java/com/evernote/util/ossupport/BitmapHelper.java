/*
 * Reads image sizes and builds thumbnails from content or file URIs. getImageDimensions opens the
 * stream once to read only the header. The image thumbnail path calls it when the caller doesn't
 * know the size, then decodes again at a sample size that fits the bounds, and then rotates the
 * result. Video thumbnails come from a frame picked by MediaMetadataRetriever and cropped to size.
 * Failures, including OutOfMemoryError, are logged and turned into null or false.
 */
package com.evernote.util.ossupport;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.util.BitmapUtil;

import java.io.IOException;
import java.io.InputStream;

/**
 * Thumbnails and sizes of images and videos behind content or file URIs.
 */
public class BitmapHelper {
    public static final Logger LOGGER = Logger.getLogger("BitmapHelper");
    /**
     * Largest bitmap side a hardware-accelerated view is sure to draw (the smallest GL texture
     * limit of supported devices).
     */
    public static final int MAX_TEXTURE_SIZE = 2048;
    public static BitmapHelper sInstance;

    public static synchronized BitmapHelper getInstance() {
        if (sInstance == null) {
            sInstance = new BitmapHelper();
        }
        return sInstance;
    }

    /**
     * Only the size (outWidth, outHeight, outMimeType) of the image; the pixels are not decoded.
     */
    public static BitmapFactory.Options getImageDimensions(Context context, Uri uri) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeStream returns no bitmap and only fills the out
        // fields, so no pixel memory is allocated.
        options.inJustDecodeBounds = true;
        InputStream in = context.getContentResolver().openInputStream(uri);
        // openInputStream may return null, so the caller gets an IOException here rather than a
        // NullPointerException later.
        if (in == null) {
            throw new IOException("cannot open " + uri);
        }
        try {
            BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
        return options;
    }

    /**
     * Whether a side of the image is larger than MAX_TEXTURE_SIZE; false when it can't be read.
     */
    public static boolean isImageSizeLargerThanMaxTextureSize(Context context, Uri uri) {
        try {
            BitmapFactory.Options options = getImageDimensions(context, uri);
            // Either side over the limit counts; for example, 3000x1000 gives true.
            return options.outWidth > MAX_TEXTURE_SIZE || options.outHeight > MAX_TEXTURE_SIZE;
        } catch (Exception e) {
            LOGGER.error("isImageSizeLargerThanMaxTextureSize failed for " + uri, e);
            return false;
        }
    }

    /**
     * The image decoded small enough for the bounds (sampled from its known size, read when 0),
     * turned by the corrective rotation in degrees. Null when it can't be decoded.
     */
    @Nullable
    public Bitmap getFileUriThumbBitmap(Context context, Uri uri, int boundedWidth, int boundedHeight,
                                        int width, int height, int correctiveRotation) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A caller that already knows the size skips this extra pass over the stream.
            if (width <= 0 || height <= 0) {
                BitmapFactory.Options bounds = getImageDimensions(context, uri);
                width = bounds.outWidth;
                height = bounds.outHeight;
            }
            options.outWidth = width;
            options.outHeight = height;
            // calculateInSampleSize reads the size through outWidth and outHeight, and Math.max
            // keeps the sample at least 1 whatever it returns.
            options.inSampleSize = Math.max(1, BitmapUtil.calculateInSampleSize(options, boundedWidth, boundedHeight));
            Bitmap bitmap;
            // The stream is opened again because the bounds pass consumed and closed its own
            // stream.
            InputStream in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            try {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            } finally {
                in.close();
            }
            // The modulo catches 0, 360, -360 and the like, where rotating would only copy the
            // bitmap.
            if (bitmap == null || correctiveRotation % 360 == 0) {
                return bitmap;
            }
            Matrix matrix = new Matrix();
            matrix.postRotate(correctiveRotation);
            Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // createBitmap can return the source itself, so the source is recycled only when it is
            // a different object; this keeps the returned bitmap usable.
            if (rotated != bitmap) {
                bitmap.recycle();
            }
            return rotated;
        } catch (Exception | OutOfMemoryError e) {
            LOGGER.error("getFileUriThumbBitmap failed for " + uri, e);
            return null;
        }
    }

    /**
     * A frame of the video, cut to width x height divided by the sample size. Null when the video
     * can't be read (e.g. a format the device does not support).
     */
    @Nullable
    public Bitmap getOptimisedUriThumbBitmap(AppAccount account, Context context, Uri uri, int sampleSize,
                                             int width, int height) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(context, uri);
            Bitmap frame = retriever.getFrameAtTime();
            if (frame == null) {
                return null;
            }
            // A sample size of 0 or less is treated as 1, which avoids dividing by zero.
            int sample = Math.max(1, sampleSize);
            // Each side is divided by the sample and kept at least 1: 800x600 with sample 4 gives
            // 200x150, and width 2 with sample 4 gives 1. The recycle option frees the full frame
            // once it has been cropped.
            Bitmap thumbnail = android.media.ThumbnailUtils.extractThumbnail(frame,
                    Math.max(1, width / sample), Math.max(1, height / sample), android.media.ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
            return thumbnail;
        } catch (Exception | OutOfMemoryError e) {
            LOGGER.error("getOptimisedUriThumbBitmap failed for " + uri, e);
            return null;
        } finally {
            try {
                // Release runs on every path, and its own failure is only logged so it cannot mask
                // the result.
                retriever.release();
            } catch (Exception e) {
                LOGGER.error("releasing the retriever failed", e);
            }
        }
    }
}
