/*
 * Background task that fills the tray entry of the bitmap cache for an image. A preview bitmap
 * supplied by the caller is stored as it is. Without one, the cache loads the image itself, scaled
 * to the square tray size read from the cache. The result carries only the image; the bitmap stays
 * in the cache under its tray key.
 */
package com.evernote.android.multishotcamera.magic.task;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

import com.evernote.android.multishotcamera.magic.image.MagicImage;
import com.evernote.android.multishotcamera.magic.image.cache.MagicBitmapCache;
import com.evernote.android.multishotcamera.magic.image.cache.MagicCacheKey;

import net.vrallev.android.context.AppContext;

/**
 * Puts the tray bitmap of an image into the bitmap cache: the given preview if there is one, else the
 * image's bitmap loaded at tray size. The result is null if the image is gone or no bitmap could be made.
 */
public class CreateTrayBitmapTask extends MagicImageTask<CreateTrayBitmapTask.Result> {

    public static final class Result {
        /**
         * The current instance the tray entry was stored for.
         */
        private final MagicImage mMagicImage;

        private Result(MagicImage magicImage) {
            mMagicImage = magicImage;
        }

        public MagicImage getMagicImage() {
            return mMagicImage;
        }
    }

    /**
     * Optional, and stored in the cache without scaling, so it should already fit the tray.
     */
    private final Bitmap mPreview;

    public CreateTrayBitmapTask(MagicImage image, @Nullable Bitmap preview) {
        super(image.getId());
        mPreview = preview;
    }

    @Override
    protected Result execute() {
        MagicImage image = getImage(this);
        if (image == null) {
            return null;
        }
        MagicBitmapCache bitmapCache = MagicBitmapCache.instance();
        // A tray key separate from the full-size key, so tray thumbnails and large bitmaps are
        // cached apart.
        MagicCacheKey key = MagicCacheKey.fromTray(image);
        if (mPreview != null) {
            bitmapCache.getCache().putInCache(key, true, mPreview);
            return new Result(image);
        }
        // The same value is used for width and height, so the loaded bitmap fits a square of the
        // tray size.
        int traySize = bitmapCache.getTraySize(AppContext.get());
        Bitmap bitmap = bitmapCache.getCache().getBitmap(key, true, image, traySize, traySize);
        // Null when the cache couldn't produce a bitmap, so the receiver doesn't show an empty
        // slot.
        return bitmap == null ? null : new Result(image);
    }
}
