/*
 * Hands out cache keys from a synchronized pool that keeps up to 20 spare keys, creating a fresh
 * one with createKey() when the pool is empty. Each key is filled by the subclass's prepareKey
 * overload, copied either from another key or from a source. Callers hand keys back with
 * release().
 */
package com.evernote.android.bitmap.cache;

import androidx.annotation.NonNull;
import androidx.core.util.Pools;

/**
 * Creates cache keys and hands them out from a pool, so that released keys can be reused.
 */
public abstract class BitmapCacheKeyFactory<K extends BitmapCacheKey, S extends BitmapSource<K>> {

    private final Pools.Pool<K> mKeyPool;

    public BitmapCacheKeyFactory() {
        mKeyPool = new Pools.SynchronizedPool<>(20);
    }

    @NonNull
    public abstract K createKey();

    public abstract void prepareKey(@NonNull K originalKey, @NonNull K key);

    public abstract void prepareKey(@NonNull S source, @NonNull K key);

    @NonNull
    private K getKeyFromPool() {
        K key = mKeyPool.acquire();
        if (key == null) {
            key = createKey();
        }

        return key;
    }

    @NonNull
    public final K obtainKey(@NonNull K originalKey) {
        K key = getKeyFromPool();
        prepareKey(originalKey, key);
        return key;
    }

    @NonNull
    public final K obtainKey(@NonNull S source) {
        K key = getKeyFromPool();
        prepareKey(source, key);
        return key;
    }

    /**
     * Returns false without throwing when the key is already pooled or the pool already holds 20
     * keys.
     */
    public boolean release(K instance) {
        try {
            return mKeyPool.release(instance);
        } catch (IllegalStateException e) {
            // the key is already in the pool
            return false;
        }
    }
}
