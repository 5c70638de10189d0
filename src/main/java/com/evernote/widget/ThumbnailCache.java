/*
 * Caches thumbnail bitmap holders in memory by string key with least-recently-used eviction. One
 * instance is shared process-wide; getInstance creates it lazily under the class lock. Capacity is
 * counted in bytes because sizeOf reports each bitmap's pixel bytes.
 */
package com.evernote.widget;

import android.graphics.Bitmap;
import android.util.LruCache;

public class ThumbnailCache extends LruCache<String, BitmapLRU.BitmapHolder> implements IThumbnailCache {

    public static final String TAG = "EVWidget-ThumbnailCache";

    /** Max of 3 Megs for the cache size */
    public static final int MAX_THUMBNAIL_CACHE = 3 * 1024 * 1024;

    public static ThumbnailCache sCache;

    public ThumbnailCache(int maxSize) {
        super(maxSize);
    }

    public synchronized static ThumbnailCache getInstance() {
        if (sCache == null) {
            int size = (int) Runtime.getRuntime().maxMemory();
            // Only use up to 1/x of the available max memory
            int x = 10;
            // The budget is the smaller of one tenth of max heap and 3 MB. For example, a 256 MB
            // heap gives about 25.6 MB, so the 3,145,728-byte cap wins.
            size = Math.min((size / x), MAX_THUMBNAIL_CACHE);
            sCache = new ThumbnailCache(size);
        }
        return sCache;
    }

    @Override
    public int sizeOf(String key, BitmapLRU.BitmapHolder item) {
        int bytesPerRow = 0;
        int height = 0;
        if (item != null && item.bitmap instanceof Bitmap) {
            Bitmap bmp = item.bitmap;
            bytesPerRow = bmp.getRowBytes();
            height = bmp.getHeight();
        }
        // Size is row bytes times height. A 100x100 ARGB_8888 bitmap has 400 bytes per row and
        // counts 40,000. A null holder or null bitmap counts 0.
        return bytesPerRow * height;
    }
}
