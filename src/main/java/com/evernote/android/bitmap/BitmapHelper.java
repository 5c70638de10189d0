package com.evernote.android.bitmap;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import androidx.annotation.Nullable;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.bitmap.cache.ReusableBitmaps;

import java.nio.ByteBuffer;

/**
 * A class to help you perform various Bitmap operations.
 */
public final class BitmapHelper {

    /**
     * The default bitmap config used when decoding compressed images.
     */
    public static final Bitmap.Config PREFERRED_CONFIG = Bitmap.Config.RGB_565;

    public static final String MIME_JPEG = "image/jpeg";

    public static final String MIME_PNG = "image/png";

    public final ImageWrapper mImageWrapper;

    public BitmapHelper(ImageWrapper imageWrapper) {
        mImageWrapper = imageWrapper;
    }

    /**
     * This method creates a new bitmap from an {@code ImageWrapper}
     */
    public static BitmapHelper fromWrapper(ImageWrapper wrapper) {
        return new BitmapHelper(wrapper);
    }

    /**
     * This method creates a new bitmap from a rgba collection of bytes in an {@code byte[]}.
     */
    public static BitmapHelper fromRgba(byte[] rgba, int width, int height) {
        return new BitmapHelper(new ImageWrapper(rgba, ImageType.RGBA, new BitmapSize(width, height)));
    }

    /**
     * This method creates a new bitmap from a compressed collection of bytes in an {@code byte[]}. The type is
     * inferred from the data.
     */
    public static BitmapHelper fromCompressed(byte[] compressed) {
        return fromCompressed(compressed, null);
    }

    /**
     * This method creates a new bitmap from a compressed collection of bytes in an {@code byte[]} with a known type.
     */
    public static BitmapHelper fromCompressed(byte[] compressed, @Nullable ImageType type) {
        return new BitmapHelper(ImageWrapper.fromCompressed(compressed, type));
    }

    /**
     * This method creates a new helper for an Android {@code Bitmap}, using its size and no pixel data.
     */
    public static BitmapHelper fromBitmap(Bitmap bitmap) {
        return fromBitmap(bitmap, null);
    }

    /**
     * This method creates a new helper for an Android {@code Bitmap} with the given RGBA data.
     */
    public static BitmapHelper fromBitmap(Bitmap bitmap, byte[] data) {
        return new BitmapHelper(new ImageWrapper(data, ImageType.RGBA, BitmapSize.fromBitmap(bitmap)));
    }

    /**
     * Converts to ARGB_8888 first so the array normally holds 4 bytes per pixel, e.g. 100x50 gives
     * 20,000 bytes. If the copy fails, the pixels are read in the original config, so the array
     * can be shorter.
     */
    public static byte[] toByteArray(Bitmap bitmap) {
        byte[] data;
        if (bitmap.getConfig() != Bitmap.Config.ARGB_8888) {
            Bitmap newBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
            if (newBitmap == null) {
                Logger.e("Changing the bitmap config failed");
            } else {
                bitmap = newBitmap;
            }
        }
        ByteBuffer buffer = ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(buffer);
        data = buffer.array();
        return data;
    }

    /**
     * Expects at least width * height * 4 bytes in ARGB_8888 pixel order; copyPixelsFromBuffer
     * fails on a shorter array.
     */
    public static Bitmap createBitmapFromRgba(byte[] bitmap, int width, int height) {
        ByteBuffer buffer = ByteBuffer.wrap(bitmap);
        Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        b.copyPixelsFromBuffer(buffer);
        return b;
    }

    /**
     * Integer.MAX_VALUE as the minimum size is never exceeded by the raw image, so the sample size
     * stays 1 and the full size is decoded.
     */
    public Bitmap getBitmap() {
        return getBitmap(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    public Bitmap getBitmap(int minWidth, int minHeight) {
        return getBitmap(minWidth, minHeight, Integer.MAX_VALUE, Integer.MAX_VALUE, null, null);
    }

    public Bitmap getBitmap(@Nullable ReusableBitmaps reusableBitmaps) {
        return getBitmap(Integer.MAX_VALUE, Integer.MAX_VALUE, reusableBitmaps);
    }

    public Bitmap getBitmap(int minWidth, int minHeight, @Nullable ReusableBitmaps reusableBitmaps) {
        return getBitmap(minWidth, minHeight, Integer.MAX_VALUE, Integer.MAX_VALUE, reusableBitmaps, null);
    }

    public Bitmap getBitmap(int minWidth, int minHeight, @Nullable ReusableBitmaps reusableBitmaps,
            @Nullable Bitmap.Config bitmapConfig) {
        return getBitmap(minWidth, minHeight, Integer.MAX_VALUE, Integer.MAX_VALUE, reusableBitmaps, bitmapConfig);
    }

    /**
     * Decodes this image, downsampled to around the dimensions minWidth and minHeight while staying within
     * maxWidth and maxHeight.
     *
     * @return the decoded Bitmap
     */
    public Bitmap getBitmap(int minWidth, int minHeight, int maxWidth, int maxHeight,
            @Nullable ReusableBitmaps reusableBitmaps, @Nullable Bitmap.Config bitmapConfig) {

        Bitmap bitmap;

        // RGBA data ignores the size limits, the reuse pool and the requested config, and always
        // yields a full-size ARGB_8888 bitmap.
        switch (mImageWrapper.getImageType()) {
            case RGBA: {
                bitmap = createBitmapFromRgba(mImageWrapper.getData(), mImageWrapper.getWidth(), mImageWrapper.getHeight());
                break;
            }
            case PNG:
            case JPEG: {
                if (minWidth <= 0 && minHeight <= 0) {
                    throw new IllegalArgumentException("minWidth and minHeight can't both be negative or zero");
                }

                if (minWidth <= 0) {
                    // A missing side is derived from the raw aspect ratio, e.g. raw 4000x3000 with
                    // minHeight 300 gives minWidth 400.
                    minWidth = (int) (minHeight * ((float) mImageWrapper.getWidth() / mImageWrapper.getHeight()));
                } else if (minHeight <= 0) {
                    minHeight = (int) (minWidth / ((float) mImageWrapper.getWidth() / mImageWrapper.getHeight()));
                }

                if (maxWidth <= 0 || maxHeight <= 0) {
                    throw new IllegalArgumentException("maxWidth and maxHeight must be greater than zero");
                }

                //find out the scaled-down sample size of the image
                final BitmapFactory.Options options = new BitmapFactory.Options();

                // Uses the derived minimums, so both sides are positive here.
                options.inSampleSize = computeInSampleSize(minWidth, minHeight, maxWidth, maxHeight);

                //reuse the known dimensions of the image
                options.outWidth = mImageWrapper.getWidth();
                options.outHeight = mImageWrapper.getHeight();
                options.inPreferredConfig = bitmapConfig != null ? bitmapConfig : PREFERRED_CONFIG;

                // The pool may set options.inBitmap; the retry below depends on that field to tell
                // whether reuse was tried.
                if (reusableBitmaps != null) {
                    reusableBitmaps.addInBitmapOptions(options);
                }

                byte[] data = mImageWrapper.getData();
                try {
                    // decodeByteArray returns null for data it cannot decode, so the result may be
                    // null.
                    bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                } catch (IllegalArgumentException e) {
                    Logger.w(e);
                    //if decoding into a reusable bitmap fails, run again without it
                    if(options.inBitmap == null) {
                        throw e;
                    } else {
                        // Only the reuse target is cleared; sample size and config stay the same
                        // for the retry.
                        options.inBitmap = null;
                        bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                    }
                }

                break;
            }
            default:
                throw new IllegalStateException("not implemented");
        }

        return bitmap;
    }

    /**
     * Decodes at least width x height and then scales with filtering. With keepAspectRatio the
     * smaller scale is used, so the result fits inside the box: a decoded 800x600 into 400x400
     * scales by 0.5 to 400x300.
     */
    public Bitmap getBitmapExact(int width, int height, boolean keepAspectRatio) {
        Bitmap bm = getBitmap(width, height);
        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        // RESIZE THE BIT MAP
        float scaleWidth = (float) width / (float) bm.getWidth();
        float scaleHeight = (float) height / (float) bm.getHeight();
        if (keepAspectRatio) {
            float scale = Math.min(scaleWidth, scaleHeight);
            matrix.postScale(scale, scale, bm.getWidth() / 2, bm.getHeight() / 2);
        } else {
            matrix.postScale(scaleWidth, scaleHeight, bm.getWidth() / 2, bm.getHeight() / 2);
        }
        // "RECREATE" THE NEW BITMAP
        return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
    }

    /**
     * Calculate the sample size used to downsample the bitmap while decoding.
     */
    public int computeInSampleSize(int reqWidth, int reqHeight, int maxWidth, int maxHeight) {
        // Returns a power of two. Example: raw 4000x3000, requested 1000x1000 gives ratios 4 and
        // 3. The minimum, 3, becomes 2. With max 1024x1024, the 2000x1500 result gives a factor of
        // about 1.95. ceil(2 * 1.95) = 4 gives 4, decoding about 1000x750.
        final int rawWidth = mImageWrapper.getWidth();
        final int rawHeight = mImageWrapper.getHeight();
        int inSampleSize = 1;

        // Taking the floor of each ratio and their minimum keeps both sampled sides at or above
        // the requested size.
        if (rawWidth > reqWidth || rawHeight > reqHeight) {
            final int halfWidth;
            final int halfHeight;

            halfWidth = (int) Math.floor((float) rawWidth / (float) reqWidth);
            halfHeight = (int) Math.floor((float) rawHeight / (float) reqHeight);

            int factor = Math.min(halfWidth, halfHeight);
            // A ratio below 1 means one side is already smaller than requested, so no downsampling
            // is applied.
            if (factor < 1)
                factor = 1;
            inSampleSize = Integer.highestOneBit(factor);
        }

        //make sure the maxWidth and maxHeight are respected
        //calculate the resize factor based on our ratio between our max size and the bitmap size
        double factor = Math.max((double) (rawWidth / inSampleSize) / (double) maxWidth, (double) (rawHeight / inSampleSize) / (double) maxHeight);
        if (factor <= 1) {
            return inSampleSize;
        }

        int addedFactor = (int) Math.ceil(inSampleSize * factor);

        return Integer.highestOneBit(addedFactor) < addedFactor ? Integer.highestOneBit(addedFactor) << 1 : addedFactor;
    }

    public ImageWrapper getImageWrapper() {
        return mImageWrapper;
    }
}
