/*
 * Background task that looks up the current instance of an image by id and asks the shared bitmap
 * cache for its bitmap, limited to the requested bounds. The cache loads and stores the bitmap if
 * it isn't present yet. The result pairs that instance with the bitmap, so the receiver knows
 * which version of the image the bitmap belongs to.
 */
package com.evernote.android.multishotcamera.magic.task;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

import com.evernote.android.multishotcamera.magic.image.MagicImage;
import com.evernote.android.multishotcamera.magic.image.cache.MagicBitmapCache;
import com.evernote.android.multishotcamera.magic.image.cache.MagicCacheKey;

/**
 * Loads the bitmap of an image in its current mode and rotation into the bitmap cache, at most
 * {@code maxWidth} x {@code maxHeight}. The result is null if the image is gone.
 */
public class CreateBitmapTask extends MagicImageTask<CreateBitmapTask.Result> {

    /**
     * Keeps the image instance the bitmap was created from, which may be newer than the one passed
     * to the constructor.
     */
    public static final class Result {
        private final MagicImage mImage;
        private final Bitmap mBitmap;

        private Result(MagicImage image, @Nullable Bitmap bitmap) {
            mImage = image;
            mBitmap = bitmap;
        }

        public MagicImage getImage() {
            return mImage;
        }

        /** @return The bitmap, or {@code null} if the image data could not be read. */
        @Nullable
        public Bitmap getBitmap() {
            return mBitmap;
        }
    }

    private final int mMaxWidth;
    private final int mMaxHeight;

    public CreateBitmapTask(MagicImage image, int maxWidth, int maxHeight) {
        // Only the id is kept; the instance is looked up again when the task runs.
        super(image.getId());
        mMaxWidth = maxWidth;
        mMaxHeight = maxHeight;
    }

    @Override
    protected Result execute() {
        // Null when the image was deleted between scheduling and execution.
        MagicImage image = getImage(this);
        if (image == null) {
            return null;
        }
        // The key comes from the instance just looked up, not from the one given to the
        // constructor.
        Bitmap bitmap = MagicBitmapCache.instance().getCache().getBitmap(MagicCacheKey.from(image), true, image,
                mMaxWidth, mMaxHeight);
        // A Result is returned even when the bitmap is null, so the receiver still learns which
        // image failed.
        return new Result(image, bitmap);
    }
}
