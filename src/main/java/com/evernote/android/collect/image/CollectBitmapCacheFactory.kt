/*
 * Builds a fresh bitmap cache for Collect images under a fixed registry id. It first removes any
 * cache already registered under that id, so each build replaces the previous one, and it turns
 * bitmap reuse off.
 */
package com.evernote.android.collect.image

import com.evernote.android.bitmap.cache.BitmapCache
import com.evernote.android.bitmap.cache.BitmapCacheRegistry

const val MAGIC_IMAGE_CACHE = 8294

class CollectBitmapCacheFactory {
    fun buildCache(simulateSlowCache: Boolean): BitmapCache<CollectCacheKey, CollectImage> {
        val cacheRegistry: BitmapCacheRegistry = BitmapCacheRegistry.instance()
        cacheRegistry.removeCache(MAGIC_IMAGE_CACHE)

        return cacheRegistry
            .createNewCache(
                MAGIC_IMAGE_CACHE, CollectCacheKeyFactory()
            )
            .setSimulateSlowCache(simulateSlowCache)
            .setReuseBitmaps(false)
            .build()
    }
}
