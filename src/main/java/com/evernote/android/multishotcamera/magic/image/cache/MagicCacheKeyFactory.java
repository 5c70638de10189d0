/*
 * Supplies BitmapCacheKeyFactory with empty MagicCacheKey instances and fills them either from a
 * MagicImage or by copying another key.
 */
package com.evernote.android.multishotcamera.magic.image.cache;

import androidx.annotation.NonNull;

import com.evernote.android.bitmap.cache.BitmapCacheKeyFactory;
import com.evernote.android.multishotcamera.magic.image.MagicImage;

class MagicCacheKeyFactory extends BitmapCacheKeyFactory<MagicCacheKey, MagicImage> {

    public MagicCacheKeyFactory() {
    }

    @Override
    public MagicCacheKey createKey() {
        return new MagicCacheKey();
    }

    @Override
    public void prepareKey(@NonNull MagicImage key, @NonNull MagicCacheKey cacheKey) {
        // Keys built from an image always use DEFAULT mode, so tray keys come only from keys such
        // as those made by MagicCacheKey.fromTray.
        cacheKey.init(key.getId(), key.getImageMode(), key.getRotation(), MagicCacheKey.BitmapMode.DEFAULT, key);
    }

    @Override
    public void prepareKey(@NonNull MagicCacheKey key, @NonNull MagicCacheKey cacheKey) {
        // Copies all four identity fields, including bitmap mode, and passes a null image so init
        // finds the image by id to set the position.
        cacheKey.init(key.getId(), key.getImageMode(), key.getRotation(), key.mBitmapMode, null);
    }
}
