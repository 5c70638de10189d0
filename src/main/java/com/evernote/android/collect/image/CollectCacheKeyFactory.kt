/*
 * Supplies keys to the bitmap cache. createKey makes a placeholder key with id 0 and DOCUMENT
 * mode, and the prepareKey overloads overwrite its id and mode from an image or from another key.
 */
package com.evernote.android.collect.image

import com.evernote.android.bitmap.cache.BitmapCacheKeyFactory

class CollectCacheKeyFactory : BitmapCacheKeyFactory<CollectCacheKey, CollectImage>() {

    override fun createKey(): CollectCacheKey {
        return CollectCacheKey(0, CollectImageMode.DOCUMENT)
    }

    override fun prepareKey(value: CollectImage, newKey: CollectCacheKey) {
        newKey.id = value.id
        newKey.mode = value.imageMode
    }

    override fun prepareKey(oldKey: CollectCacheKey, newKey: CollectCacheKey) {
        newKey.id = oldKey.id
        newKey.mode = oldKey.mode
    }
}
