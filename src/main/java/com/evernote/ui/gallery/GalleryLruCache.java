package com.evernote.ui.gallery;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

import com.evernote.android.arch.log.compat.Logger;

/**
 * Internal LRU cache for gallery items.
 */
public class GalleryLruCache extends LruCache<Integer, Bitmap> {

    public static final Logger LOGGER = Logger.getLogger(GalleryLruCache.class);

    /**
     * Constructor
     *
     * @param maxSize The maximum amount of cache size as a max total item-size in bytes.
     *
     */
    public GalleryLruCache(int maxSize) {
        super(maxSize);
    }

    @Override
    public int sizeOf(Integer key,Bitmap bitmap) {
        // Counts bytes, not entries: 1000 rows of 4000 bytes is 4,000,000. A null bitmap counts as
        // 0.
        return bitmap != null ? bitmap.getRowBytes() * bitmap.getHeight() : 0;
    }
}
