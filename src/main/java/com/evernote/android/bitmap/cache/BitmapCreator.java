package com.evernote.android.bitmap.cache;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.bitmap.ImageWrapper;
import com.evernote.android.bitmap.ui.GpuSizeView;

/**
 * Creates a bitmap from a {@link ImageWrapper}.
 * @param <K> The {@link BitmapCacheKey} implementation.
 */
public interface BitmapCreator<K extends BitmapCacheKey> {

    BitmapCreator<BitmapCacheKey> SIMPLE = new BitmapCreator<BitmapCacheKey>() {
        @NonNull
        @Override
        public Bitmap getBitmap(BitmapCacheKey key, @NonNull ImageWrapper wrapper, int maxWidth, int maxHeight, @Nullable ReusableBitmaps bitmaps) {
            // When the GPU limits are known, they are passed on as extra bounds for the decode.
            if (GpuSizeView.isInitialized()) {
                return wrapper.toHelper().getBitmap(maxWidth, maxHeight, GpuSizeView.getGpuWidth(), GpuSizeView.getGpuHeight(), bitmaps, null);
            } else {
                return wrapper.toHelper().getBitmap(maxWidth, maxHeight, bitmaps);
            }
        }
    };
    /**
     * Load a bitmap with a certain width and height. The method is blocking.
     * @param key The bitmap key.
     * @param imageWrapper The image wrapper.
     * @param maxWidth The bitmap width.
     * @param maxHeight The bitmap height.
     * @param reusableBitmaps Optional bitmaps for reuse.
     * @return The bitmap.
     */
    @NonNull
    Bitmap getBitmap(@Nullable K key, @NonNull ImageWrapper imageWrapper, int maxWidth, int maxHeight, @Nullable ReusableBitmaps reusableBitmaps);

    /**
     * Default bitmap creator, rotates the bitmap if needed.
     */
    BitmapCreator<BitmapCacheKey> DEFAULT = new BitmapCreator<BitmapCacheKey>() {
        @NonNull
        @Override
        public Bitmap getBitmap(BitmapCacheKey key, @NonNull ImageWrapper wrapper, int maxWidth, int maxHeight, @Nullable ReusableBitmaps bitmaps) {
            int exifRotation = wrapper.getExifRotation();
            // For 90 and 270 degrees the bounds are swapped, because they apply to the image after
            // rotation. Example: bounds of 1000x500 with a 90 degree rotation are passed as
            // 500x1000 for the decode.
            boolean changeWidthHeight = exifRotation == 90 || exifRotation == 270;
            int loadingMaxWidth = maxWidth;
            int loadingMaxHeight = maxHeight;
            if (changeWidthHeight) {
                //swap them
                //noinspection SuspiciousNameCombination
                loadingMaxWidth = maxHeight;
                //noinspection SuspiciousNameCombination
                loadingMaxHeight = maxWidth;
            }
            Bitmap decodedBitmap = SIMPLE.getBitmap(key, wrapper, loadingMaxWidth, loadingMaxHeight, bitmaps);
            // Any other nonzero rotation, such as 180, rotates without swapping.
            if (exifRotation != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(exifRotation);
                Bitmap rotatedBitmap = Bitmap.createBitmap(decodedBitmap, 0, 0, decodedBitmap.getWidth(), decodedBitmap.getHeight(), matrix, true);
                // The rotated copy supersedes the decoded bitmap, so the decoded one is offered to
                // the reuse pool when one is given.
                if (bitmaps != null) {
                    bitmaps.addReusableBitmap(decodedBitmap);
                }
                return rotatedBitmap;
            } else {
                return decodedBitmap;
            }
        }
    };
}
