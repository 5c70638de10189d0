/*
 * Keeps page thumbnails in an in-memory LRU cache bounded by bytes. Entries are keyed by a hash of
 * the producer's file path and page number. saveBitmapToMemory and getBitmapFromMemory build the
 * same key through generateKeyFromFile.
 */
package com.evernote.pdf.caching;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;

import androidx.collection.LruCache;

import com.evernote.pdf.PDFProducer;

import java.io.File;

/**
 * This is maintained as a separate class since so the view can be created with the Cache and it won't have to worry
 * about the cache or the durability parts.
 * 
 */
public class MultistageThumbnailCache
{
    /**
     * Capacity in bytes, because sizeOf counts bytes: 5 * 1024 * 1024 = 5,242,880.
     */
    public static final int THUMBNAILS_TO_MEMORY_CACHE = 5 * 1024 * 1024;
    public static final int CACHE_SIZE = 1024 * 1024;
    public static final String DISK_CACHE_FILE = "pdfDiskCache.cache";

    public LruCache<String, Bitmap> mMemoryCache;

    public MultistageThumbnailCache(Context context)
    {
        File cacheDir = context.getCacheDir();

        new File(cacheDir, DISK_CACHE_FILE);

        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        activityManager.getMemoryClass();

        mMemoryCache = new LruCache<String, Bitmap>(THUMBNAILS_TO_MEMORY_CACHE)
        {
            @Override
            public int sizeOf(String key, Bitmap bitmap)
            {
                // The cache size will be measured in bytes rather than number of items.
                int rowBytes = bitmap.getRowBytes();
                // A bitmap 200 px high with 800 row bytes counts as 160,000 bytes against the
                // capacity.
                return rowBytes * bitmap.getHeight();
            }

            @Override
            public void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue)
            {
                super.entryRemoved(evicted, key, oldValue, newValue);
            }
        };

    }

    public final String generateKeyFromFile(PDFProducer producer, int pageNumber)
    {
        if (producer == null || producer.getFile() == null)
        {
            return null;
        }
        // The path and page number are joined with no separator, and the key is the decimal text
        // of that string's hashCode. The key is null when the producer or its file is absent.
        String key = producer.getFile().getAbsolutePath() + pageNumber;
        String hash = String.valueOf(key.hashCode());
        return hash;
    }

    public Bitmap getBitmapFromMemory(PDFProducer producer, int pageNumber)
    {
        String key = generateKeyFromFile(producer, pageNumber);
        return mMemoryCache.get(key);
    }

    public void saveBitmapToMemory(PDFProducer producer, int pageNumber, Bitmap bitmap)
    {
        String key = generateKeyFromFile(producer, pageNumber);
        if (mMemoryCache != null)
            mMemoryCache.put(key, bitmap);
    }

}
