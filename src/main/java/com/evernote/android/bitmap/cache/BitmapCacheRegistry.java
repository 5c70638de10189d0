/*
 * Keeps bitmap caches by integer id and splits the heap among them by weight. A Builder's build()
 * registers a cache under the registry's lock, rejects an id that is taken and then calls
 * resizeCaches(), so every cache gets its limits recalculated. One ReusableBitmaps pool is shared
 * by all caches but is handed out only when the max heap is at least 512 MB. removeCache()
 * unregisters and clears a cache without calling resizeCaches().
 */
package com.evernote.android.bitmap.cache;

import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * This registry holds all bitmap caches. You can create a new cache using the
 * {@link #createNewCache(int, BitmapCacheKeyFactory)} method. Each cache can have
 * its own weight, hence the memory share for each cache can be different.
 *
 * <p>
 * Bitmaps are only handed out for reuse if the max heap size is at least 512 MB.
 * </p>
 */
public final class BitmapCacheRegistry {

    public static final int DEFAULT_WEIGHT = 100;
    public static final BitmapCacheRegistry INSTANCE = new BitmapCacheRegistry();

    /**
     * Fractions of the max heap divided among caches by weight: a quarter for decoded bitmaps, an
     * eighth for image wrapper data.
     */
    public static final double BITMAP_CACHE_SIZE = 0.25d;
    public static final double DATA_CACHE_SIZE = 0.125d;

    public final SparseArray<BitmapCache<?, ?>> mBitmapCaches;
    public final ReusableBitmaps mReusableBitmaps;

    public BitmapCacheRegistry() {
        mBitmapCaches = new SparseArray<>();
        mReusableBitmaps = new ReusableBitmaps();
    }

    public <K extends BitmapCacheKey, T extends BitmapSource<K>> Builder<K, T> createNewCache(int id, @NonNull BitmapCacheKeyFactory<K, T> keyFactory) {
        return new Builder<>(id, keyFactory);
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public synchronized <K extends BitmapCacheKey, T extends BitmapSource<K>> BitmapCache<K, T> getCache(int id) {
        return (BitmapCache<K, T>) mBitmapCaches.get(id);
    }

    public static BitmapCacheRegistry instance() {
        return INSTANCE;
    }

    public synchronized void removeCache(int id) {
        BitmapCache<?, ?> cache = getCache(id);
        mBitmapCaches.remove(id);

        if (cache != null) {
            cache.clear();
        }
    }

    /**
     * With no registered caches both loops are skipped, so the zero total weight is never divided
     * by.
     */
    public final void resizeCaches() {
        int totalWeight = 0;
        for (int i = mBitmapCaches.size() - 1; i >= 0; --i) {
            BitmapCache<?, ?> cache = mBitmapCaches.valueAt(i);
            totalWeight += cache.getWeight();
        }

        // Bytes to KB, the unit both LruCache limits are measured in.
        long totalSize = Runtime.getRuntime().maxMemory() / 1024L;

        // the max heap is at least 512 MB
        boolean enableReuse = totalSize / 1024L >= 512L;
        // totalSize / 1024 is MB, so a 256 MB heap (262144 KB) gives 256 and passes null, turning
        // bitmap reuse off in every cache.
        ReusableBitmaps bitmaps = enableReuse ? mReusableBitmaps : null;

        for (int i = mBitmapCaches.size() - 1; i >= 0; --i) {
            BitmapCache<?, ?> cache = mBitmapCaches.valueAt(i);
            double cacheWeight = (double) cache.getWeight() / (double) totalWeight;
            // Example: heap 524288 KB, weights 100 and 300; the second cache gets 0.75, so 98304
            // KB for bitmaps and 49152 KB for wrappers, the first 32768 KB and 16384 KB.
            cache.resizeCache((int) (totalSize * BITMAP_CACHE_SIZE * cacheWeight), (int) (totalSize * DATA_CACHE_SIZE * cacheWeight), bitmaps);
        }
    }

    public final class Builder<K extends BitmapCacheKey, T extends BitmapSource<K>> {

        public final int mId;
        public final BitmapCacheKeyFactory<K, T> mKeyFactory;

        public BitmapCreator<K> mBitmapCreator;
        public int mWeight;
        public boolean mReuseBitmaps;
        public boolean mSimulateSlowCache;

        /**
         * Weight starts at DEFAULT_WEIGHT and reuse is on; the slow-cache flag stays false and the
         * creator null until set.
         */
        private Builder(int id, BitmapCacheKeyFactory<K, T> keyFactory) {
            mId = id;
            mKeyFactory = keyFactory;

            mWeight = DEFAULT_WEIGHT;
            mReuseBitmaps = true;
        }

        public Builder<K, T> setSimulateSlowCache(boolean enable) {
            mSimulateSlowCache = enable;
            return this;
        }

        public Builder<K, T> setReuseBitmaps(boolean reuseBitmaps) {
            mReuseBitmaps = reuseBitmaps;
            return this;
        }

        public Builder<K, T> setBitmapCreator(BitmapCreator<K> bitmapCreator) {
            mBitmapCreator = bitmapCreator;
            return this;
        }

        public Builder<K, T> setWeight(int weight) {
            // A weight of at least 1 keeps the total weight in resizeCaches() positive.
            if (weight < 1) {
                throw new IllegalArgumentException("The weight can't be smaller than 1");
            }

            mWeight = weight;
            return this;
        }

        public BitmapCache<K, T> build() {
            synchronized (BitmapCacheRegistry.this) {
                if (mBitmapCaches.indexOfKey(mId) >= 0) {
                    throw new IllegalArgumentException("A cache with the id " + mId + " already exists");
                }

                if (mKeyFactory == null) {
                    throw new IllegalArgumentException("Key factory can't be null");
                }

                // Without a creator the DEFAULT one is used, cast to the key type.
                if (mBitmapCreator == null) {
                    mBitmapCreator = (BitmapCreator<K>) BitmapCreator.DEFAULT;
                }

                BitmapCache<K, T> cache = new BitmapCache<>(mKeyFactory, mBitmapCreator, mWeight, mReuseBitmaps, mSimulateSlowCache);
                mBitmapCaches.put(mId, cache);
                // A new weight changes the total, so limits are recalculated for all caches, not
                // only this one.
                resizeCaches();
                return cache;
            }
        }
    }
}
