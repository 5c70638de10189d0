/*
 * Creates bitmaps for the magic image cache: DEFAULT keys go straight to the default creator, and
 * TRAY keys get a bitmap scaled so that it fully covers the requested size while keeping its
 * aspect ratio. The source bitmap comes from the shared cache when available, otherwise from the
 * default creator.
 */
package com.evernote.android.multishotcamera.magic.image.cache;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

import com.evernote.android.bitmap.ImageWrapper;
import com.evernote.android.bitmap.cache.BitmapCreator;
import com.evernote.android.bitmap.cache.ReusableBitmaps;

public class TrayBitmapCreator implements BitmapCreator<MagicCacheKey> {
    @Override
    public Bitmap getBitmap(MagicCacheKey key, ImageWrapper imageWrapper, int maxWidth, int maxHeight, @Nullable ReusableBitmaps reusableBitmaps) {
        if (key.mBitmapMode == MagicCacheKey.BitmapMode.DEFAULT) {
            return BitmapCreator.DEFAULT.getBitmap(key, imageWrapper, maxWidth, maxHeight, reusableBitmaps);
        }
        /*
         we need to scale the original bitmap
         keep the aspect ratio, so that the result covers the requested size
         */

        Bitmap originalBitmap = MagicBitmapCache.instance().getCache().getBitmapInCache(key, false);
        // If the shared cache has no bitmap, one is created with the default creator; a null from
        // that too yields null.
        if (originalBitmap == null) {
            originalBitmap = BitmapCreator.DEFAULT.getBitmap(key, imageWrapper, maxWidth, maxHeight, reusableBitmaps);
        }
        if (originalBitmap == null) {
            return null;
        }
        float widthFactor = originalBitmap.getWidth() / (float) maxWidth;
        float heightFactor = originalBitmap.getHeight() / (float) maxHeight;
        int width, height;
        // Scales by the smaller factor so that both sides reach at least the limit: a 400x800
        // source with a 100x100 limit gives factors 4 and 8, so the result is 100x200.
        if (widthFactor < heightFactor) {
            // Adding 0.5 before the cast rounds to the nearest pixel instead of truncating.
            height = (int) (originalBitmap.getHeight() / widthFactor + 0.5f);
            width = maxWidth;
        } else {
            width = (int) (originalBitmap.getWidth() / heightFactor + 0.5f);
            height = maxHeight;
        }
        Bitmap reducedBitmap = Bitmap.createScaledBitmap(originalBitmap, width, height, true);

        return reducedBitmap;
    }
}
