/*
 * Keys cached Collect images by id and mode, with the mode defaulting to the image's own. The
 * fields are mutable so the key factory can refill them.
 */
package com.evernote.android.collect.image

import com.evernote.android.bitmap.cache.BitmapCacheKey

data class CollectCacheKey(
    var id: Int,
    var mode: CollectImageMode
) : BitmapCacheKey() {

    companion object {
        @JvmStatic
        @JvmOverloads
        fun from(image: CollectImage, mode: CollectImageMode = image.imageMode): CollectCacheKey {
            return CollectCacheKey(image.id, mode)
        }
    }
}
