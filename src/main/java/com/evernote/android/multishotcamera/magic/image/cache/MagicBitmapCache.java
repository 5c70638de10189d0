/*
 * Holds one process-wide bitmap cache for magic images, built lazily through BitmapCacheRegistry
 * with the custom key factory and TrayBitmapCreator. Changing the slow-cache flag drops the
 * registered cache so that the next getCache call rebuilds it with the new setting.
 */
package com.evernote.android.multishotcamera.magic.image.cache;

import android.content.Context;

import com.evernote.android.bitmap.cache.BitmapCache;
import com.evernote.android.bitmap.cache.BitmapCacheRegistry;
import com.evernote.android.multishotcamera.R;
import com.evernote.android.multishotcamera.magic.image.MagicImage;

public final class MagicBitmapCache {

    private static final MagicBitmapCache INSTANCE = new MagicBitmapCache();
    /**
     * Id under which the cache is registered with, and later removed from, BitmapCacheRegistry.
     */
    private static final int MAGIC_IMAGE_CACHE = 8294;

    private BitmapCache<MagicCacheKey, MagicImage> mCache;
    private boolean mSimulateSlowCache;

    private MagicBitmapCache() {
    }

    public static MagicBitmapCache instance() {
        return INSTANCE;
    }

    /**
     * Synchronized so concurrent first calls build and register only one cache.
     */
    public synchronized BitmapCache<MagicCacheKey, MagicImage> getCache() {
        if (mCache == null) {
            MagicCacheKeyFactory keyFactory = new MagicCacheKeyFactory();
            mCache = BitmapCacheRegistry.instance().createNewCache(MAGIC_IMAGE_CACHE, keyFactory)
                    .setBitmapCreator(new TrayBitmapCreator())
                    .setSimulateSlowCache(mSimulateSlowCache)
                    .build();
        }

        return mCache;
    }

    public int getTraySize(Context context) {
        // Returns 80% of the tray height dimension, truncated by the cast: 101 px gives 80.8, then
        // 80.
        return (int) (context.getResources().getDimension(R.dimen.amsc_magic_tray_height) * 0.8F);
    }

    public void setSimulateSlowCache(boolean simulateSlowCache) {
        if (mSimulateSlowCache != simulateSlowCache) {
            mSimulateSlowCache = simulateSlowCache;
            // The cache is removed from the registry as well as cleared here, so getCache builds a
            // new one instead of reusing the old one.
            BitmapCacheRegistry.instance().removeCache(MAGIC_IMAGE_CACHE);
            mCache = null;
        }
    }
}
