/*
 * Lazily creates one shared bitmap cache whose budget is 4 MB, counted in bytes. It overrides
 * BitmapLRU's size measure, so eviction works on pixel memory rather than on entry counts.
 */
package com.evernote.ui.helper.bitmapcache;

import android.graphics.Bitmap;

import com.evernote.android.arch.log.compat.Logger;

public class BitmapCache extends BitmapLRU {

    public static final Logger LOGGER = Logger.getLogger("BitmapCache");

    public static final int MAX_THUMBNAIL_CACHE = 4 * 1024 * 1024; // 4 mb

    public static BitmapCache sBitmapCache;

    public synchronized static BitmapCache getInstance() {
        if (sBitmapCache == null) {
            LOGGER.debug("Creating snippet thumbnail cache of size kb =" + 4 * 1024);
            sBitmapCache = new BitmapCache(MAX_THUMBNAIL_CACHE);
        }
        return sBitmapCache;
    }

    @Override
    public void finalize() {
        LOGGER.debug("# GARBAGE COLLECTED #");
        try {
            super.finalize();
        } catch (Throwable t) {
            // do nothing
        }
    }

    public BitmapCache(int maxSize) {
        super(maxSize);
    }

    @Override
    public int sizeOf(String key, BitmapHolder bitmapHolder) {
        // A holder without a bitmap weighs 0. Otherwise the size is row bytes times height: a
        // 100×100 ARGB_8888 bitmap is 400 × 100 = 40,000 bytes.
        Bitmap bitmap = (bitmapHolder == null) ? null : bitmapHolder.bitmap;

        if (bitmap != null) {
            int rowBytes = bitmap.getRowBytes();
            return rowBytes * bitmap.getHeight();
        }
        return 0;
    }
}
