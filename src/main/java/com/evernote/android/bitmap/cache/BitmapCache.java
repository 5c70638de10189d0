package com.evernote.android.bitmap.cache;

import android.graphics.Bitmap;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.LruCache;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.bitmap.BitmapHelper;
import com.evernote.android.bitmap.BitmapSize;
import com.evernote.android.bitmap.ImageWrapper;
import com.evernote.android.rx.EvernoteSchedulers;

import io.reactivex.Maybe;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;

/**
 * A cache for bitmaps, {@link ImageWrapper}s and bitmap sizes.
 *
 * @param <K> The {@link BitmapCacheKey} implementation.
 * @param <S> The {@link BitmapSource} implementation.
 */
public final class BitmapCache<K extends BitmapCacheKey, S extends BitmapSource<K>> {

    /**
     * Keys are pooled by the factory. A method called with recycle true releases its key before it
     * returns, so every nested call here gets a fresh copy from obtainKey(key), and the caller's
     * key stays valid until the outer method releases it.
     */
    public final BitmapCacheKeyFactory<K, S> mKeyFactory;
    public final BitmapCreator<K> mBitmapCreator;
    public final int mWeight;
    public final boolean mReuseBitmaps;
    /**
     * When true, every deferred load first sleeps 500 ms on the io thread.
     */
    public final boolean mSimulateSlowCache;

    public final BitmapLruCache mBitmapLruCache;
    public final ImageWrapperCache mImageWrapperCache;
    public final SizeCache mSizeCache;

    /**
     * Set only by resizeCache, and null unless reuse is enabled for this cache and the registry
     * passes a pool. Bitmaps that leave the bitmap cache are offered to it.
     */
    public ReusableBitmaps mReusableBitmaps;

    public BitmapCache(@NonNull BitmapCacheKeyFactory<K, S> keyFactory, @NonNull BitmapCreator<K> bitmapCreator,
            int weight, boolean reuseBitmaps, boolean simulateSlowCache) {
        mKeyFactory = keyFactory;
        mBitmapCreator = bitmapCreator;
        mWeight = weight;
        mReuseBitmaps = reuseBitmaps;
        mSimulateSlowCache = simulateSlowCache;

        // initial limits, the real ones are set by resizeCache()
        mBitmapLruCache = new BitmapLruCache(10_000);
        mImageWrapperCache = new ImageWrapperCache(5_000);
        mSizeCache = new SizeCache();
    }

    /**
     * Clear all caches. No bitmaps, wrappers or sizes are kept in memory.
     */
    public void clear() {
        // evictAll runs entryRemoved for every bitmap, so all of them go to the reuse pool when
        // one is set.
        mBitmapLruCache.evictAll();
        mImageWrapperCache.evictAll();
        mSizeCache.evictAll();
    }

    /**
     * Get a bitmap out of the cache. If the bitmap is not in the cache it will be loaded from the given source
     * synchronously. If the data can't be loaded, {@code null} will be returned.
     * @param source The source, must not be {@code null}.
     * @return The bitmap for the source, or null.
     */
    @Nullable
    public Bitmap getBitmap(@NonNull S source) {
        // With Integer.MAX_VALUE bounds, no cached bitmap is large enough. A cached one is
        // returned only if it already has the full image size; otherwise a new one is decoded.
        return getBitmap(source, Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    /**
     * Get a bitmap out of the cache, no bitmap will be loaded. If the bitmap is not in the cache, {@code null} will
     * be returned immediatelly.
     * @param source The source, must not be {@code null}.
     * @return The bitmap for the source, or null.
     */
    @Nullable
    public Bitmap getBitmapInCache(@NonNull S source) {
        K key = obtainKey(source);
        return getBitmapInCache(key, true);
    }

    /**
     * Get the bitmap size for a source. If the bitmap size is cached, it will be returned immediately. Otherwise
     * a size calculation follows and it might take a bit. In case the source is invalid, {@code null} will be returned.
     * @param source The source, must not be {@code null}.
     * @return The bitmap size for the source, or null.
     */
    @Nullable
    public BitmapSize getBitmapSize(@NonNull S source) {
        K key = obtainKey(source);
        return getBitmapSize(key, true, source);
    }

    /**
     * Get a bitmap size out of the cache, no size will be calculated. If the size ins not in the cache, {@code null} will
     * be returned immediatelly.
     * @param source The source, must not be {@code null}.
     * @return The bitmap size for the source, or null.
     */
    @Nullable
    public BitmapSize getBitmapSizeInCache(@NonNull S source) {
        K key = obtainKey(source);
        return getBitmapSizeInCache(key, true);
    }

    /**
     * Get an image wrapper for a source. If the image wrapper is cached, it will be returned immediately. Otherwise
     * it will be loaded synchronously. In case the source is invalid, {@code null} will be returned.
     * @param source The source, must not be {@code null}.
     * @return The image wrapper for the source, or null.
     */
    @Nullable
    public ImageWrapper getImageWrapper(@NonNull S source) {
        K key = obtainKey(source);
        return getImageWrapper(key, true, source);
    }

    /**
     * Get an image wrapper out of the cache, no wrapper will be loaded. If the wrapper is not in the cache, {@code null} will
     * be returned immediatelly.
     * @param source The source, must not be {@code null}.
     * @return The image wrapper for the source, or null.
     */
    @Nullable
    public ImageWrapper getImageWrapperInCache(@NonNull S source) {
        K key = obtainKey(source);
        return getImageWrapperInCache(key, true);
    }

    /**
     * Return a bitmap asynchronously. The highest quality bitmap size will be loaded. A cached bitmap is emitted
     * right away, otherwise it's loaded on the io scheduler.
     * @param source The source, must not be {@code null}.
     * @return A {@code Maybe} which provides the bitmap or {@code null} in case the bitmap has an invalid source. The
     * callback is called on the main thread.
     */
    @NonNull
    public Maybe<Bitmap> getBitmapObservable(@NonNull S source) {
        return getBitmapObservable(source, Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    /**
     * Get the bitmap size for a source asynchronously. A cached size is emitted right away, otherwise it's
     * calculated on the io scheduler.
     * @param source The source, must not be {@code null}.
     * @return A {@code Maybe} which provides the bitmap size or {@code null} in case the size has an invalid source. The
     * callback is called on the main thread.
     */
    @NonNull
    public Maybe<BitmapSize> getBitmapSizeObservable(@NonNull S source) {
        K key = obtainKey(source);
        return getBitmapSizeObservable(key, true, source);
    }

    /**
     * Get an image wrapper for a source asynchronously. If the image wrapper is cached, it will be returned immediately. Otherwise
     * it will be loaded on the io scheduler. In case the source is invalid, {@code null} will be returned.
     * @param source The source, must not be {@code null}.
     * @return A {@code Maybe} which provides the image wrapper or {@code null} in case the source is invalid. The
     * callback is called on the main thread.
     */
    @NonNull
    public Maybe<ImageWrapper> getImageWrapperObservable(@NonNull S source) {
        K key = obtainKey(source);
        return getImageWrapperObservable(key, true, source);
    }

    /**
     * @return The weight of this cache determines which fraction of the whole memory it uses.
     */
    public int getWeight() {
        return mWeight;
    }

    /**
     * Place a bitmap for a source in the cache. If there is already a larger bitmap for the source, the given bitmap
     * won't be inserted into the cache.
     * @param source The source, must not be {@code null}.
     * @param bitmap A bitmap.
     */
    public void putInCache(@NonNull S source, @NonNull Bitmap bitmap) {
        K key = obtainKey(source);
        putInCache(key, true, bitmap);
    }

    /**
     * Remove the bitmap from the cache.
     * @param source The source, must not be {@code null}.
     */
    public void removeBitmap(@NonNull S source) {
        K key = obtainKey(source);
        removeBitmap(key, true);
    }

    /**
     * Remove the bitmap size from the cache.
     * @param source The source, must not be {@code null}.
     */
    public void removeBitmapSize(@NonNull S source) {
        K key = obtainKey(source);
        removeBitmapSize(key, true);
    }

    /**
     * Remove the image wrapper from the cache.
     * @param source The source, must not be {@code null}.
     */
    public void removeImageWrapper(@NonNull S source) {
        K key = obtainKey(source);
        removeImageWrapper(key, true);
    }

    /**
     * Resize the caches.
     * @param bmCacheSize The bitmap cache size in KB.
     * @param wrapperCacheSize The image wrapper cache size in KB.
     * @param bitmaps A bitmap pool for reusage or null.
     */
    public void resizeCache(int bmCacheSize, int wrapperCacheSize, @Nullable ReusableBitmaps bitmaps) {
        // The pool is set before the caches shrink, so bitmaps evicted by the smaller limits
        // already go to the new pool, or to none. Both sizes must be positive, because LruCache
        // rejects a max size of zero or less.
        mReusableBitmaps = mReuseBitmaps ? bitmaps : null;
        mBitmapLruCache.resize(bmCacheSize);
        mImageWrapperCache.resize(wrapperCacheSize);
    }

    /**
     * Load a bitmap with a certain width and height. The method is blocking and can only return null
     * if no data could be found for the given {@link BitmapHelper}. If a large enough bitmap is already
     * in the cache, then the method returns it.
     * @param source The source, must not be {@code null}.
     * @param maxWidth The bitmap width.
     * @param maxHeight The bitmap height.
     * @return The bitmap or {@code null}.
     */
    @Nullable
    public synchronized Bitmap getBitmap(@NonNull S source, int maxWidth, int maxHeight) {
        K key = obtainKey(source);
        return getBitmap(key, true, source, maxWidth, maxHeight);
    }

    /**
     * Load a bitmap with a certain width and height. The method is blocking and can only return null
     * if no data could be found for the given {@link BitmapHelper}. If a large enough bitmap is already
     * in the cache, then the method returns it.
     * @param key The bitmap cache key, must not be {@code null}.
     * @param maxWidth The bitmap width.
     * @param maxHeight The bitmap height.
     * @return The bitmap or {@code null}.
     */
    @Nullable
    public synchronized Bitmap getBitmap(@NonNull K key, boolean recycle, @NonNull S source, int maxWidth, int maxHeight) {
        // Both getBitmap overloads synchronize on this cache, so loads through them run one at a
        // time, even when several io threads issue them.
        final long startTime = System.currentTimeMillis();

        Bitmap bitmap = getBitmapInCache(obtainKey(key), true, maxWidth, maxHeight);
        if (bitmap != null) {
            recycle(key, recycle);
            return bitmap;
        }

        // On a bitmap miss the wrapper is read, and it is loaded from the source and cached if
        // absent. Null means the source has no BitmapHelper for the key.
        ImageWrapper wrapper = getImageWrapper(obtainKey(key), true, source);
        if (wrapper == null) {
            recycle(key, recycle);
            return null;
        }

        bitmap = mBitmapCreator.getBitmap(key, wrapper, maxWidth, maxHeight, mReusableBitmaps);
        // putInCache keeps an existing bitmap unless this one is larger in some dimension.
        putInCache(obtainKey(key), true, bitmap);
        recycle(key, recycle);

        Logger.i("Loaded bitmap %s, took %d ms", key, System.currentTimeMillis() - startTime);
        return bitmap;
    }

    /**
     * Get a bitmap out of the cache as fast as possible, no bitmap will be loaded. If the bitmap is not in the cache,
     * {@code null} will be returned immediatelly.
     * @param key The bitmap cache key, must not be {@code null}.
     * @return The bitmap for the key, or null.
     */
    @Nullable
    public Bitmap getBitmapInCache(@NonNull K key, boolean recycle) {
        // Non-positive bounds skip the size check, so any cached bitmap is returned.
        return getBitmapInCache(key, recycle, -1, -1);
    }

    /**
     * Get a bitmap out of the cache as fast as possible, no bitmap will be loaded. If the bitmap is not in the cache,
     * {@code null} will be returned immediatelly.
     * @param key The bitmap cache key, must not be {@code null}.
     * @param maxWidth The minimum bitmap width, any size is accepted if this or the height is not positive.
     * @param maxHeight The minimum bitmap height, any size is accepted if this or the width is not positive.
     * @return The bitmap for the key, or null.
     */
    @Nullable
    public final Bitmap getBitmapInCache(@NonNull K key, boolean recycle, int maxWidth, int maxHeight) {
        Bitmap bitmap = mBitmapLruCache.get(key);

        if (maxWidth <= 0 || maxHeight <= 0) {
            // as fast as possible
            recycle(key, recycle);
            return bitmap;
        }

        boolean inCache;
        if (bitmap == null) {
            inCache = false;
        } else {
            // Example: a request for 800x600 accepts a cached 1024x768 bitmap but not a 1024x500
            // one.
            inCache = bitmap.getWidth() >= maxWidth && bitmap.getHeight() >= maxHeight;

            if (inCache) {
                recycle(key, recycle);
                return bitmap;
            }
        }

        // a smaller bitmap is fine if it already has the full image size
        if (bitmap != null) {
            // Example: a request for 2000x2000 still returns a cached 800x600 bitmap when the
            // cached wrapper is also 800x600, since no larger decode exists. Without a cached
            // wrapper the bitmap counts as a miss.
            ImageWrapper wrapper = getImageWrapperInCache(obtainKey(key), true);
            recycle(key, recycle);
            inCache = wrapper != null && wrapper.getWidth() == bitmap.getWidth() && wrapper.getHeight() == bitmap.getHeight();

            if (inCache) {
                return bitmap;
            }
        } else {
            recycle(key, recycle);
            return null;
        }

        return null;
    }

    /**
     * @see #getBitmapObservable(BitmapSource)
     */
    @NonNull
    public Maybe<Bitmap> getBitmapObservable(@NonNull S source, int maxWidth, int maxHeight) {
        K key = obtainKey(source);
        return getBitmapObservable(key, true, source, maxWidth, maxHeight);
    }

    /**
     * @see #getBitmapObservable(BitmapSource)
     */
    @NonNull
    public Maybe<Bitmap> getBitmapObservable(@NonNull K key, boolean recycle, @NonNull S source, int maxWidth, int maxHeight) {
        // The caller's key is kept for the deferred call and released only after that call has
        // run, or right away on a cache hit.
        final K originalKey = key;
        final Bitmap bitmap = getBitmapInCache(obtainKey(key), true, maxWidth, maxHeight);

        Maybe<Bitmap> bitmapMaybe;
        if (bitmap != null) {
            recycle(originalKey, recycle);
            bitmapMaybe = Maybe.just(bitmap);
        } else {
            // Runs on the io scheduler. A null result from getBitmap makes the Maybe complete
            // without a value.
            bitmapMaybe = Maybe.fromCallable(new Callable<Bitmap>() {
                @Override
                public Bitmap call() throws Exception {
                    if (mSimulateSlowCache) {
                        // emulate a slow cache
                        SystemClock.sleep(500);
                    }

                    Bitmap bm = getBitmap(obtainKey(originalKey), true, source, maxWidth, maxHeight);
                    recycle(originalKey, recycle);
                    return bm;
                }
            }).subscribeOn(Schedulers.io());
        }

        return bitmapMaybe.observeOn(EvernoteSchedulers.observeOnMainThreadAsap(bitmap != null));
    }

    /**
     * @see #getBitmapSize(BitmapSource)
     */
    @Nullable
    public BitmapSize getBitmapSize(@NonNull K key, boolean recycle, @NonNull S source) {
        // On a miss the size is taken from the wrapper's full image width and height, which may
        // load the wrapper from the source.
        BitmapSize size = mSizeCache.get(key);
        if (size == null) {
            ImageWrapper imageWrapper = getImageWrapper(obtainKey(key), true, source);
            if (imageWrapper == null) {
                Logger.e("imageWrapper is null in getBitmapSize");
                recycle(key, recycle);
                return null;
            }
            size = new BitmapSize(imageWrapper.getWidth(), imageWrapper.getHeight());
            putInCache(mSizeCache, obtainKey(key), size, "Size");
        }

        recycle(key, recycle);
        return size;
    }

    /**
     * @see #getBitmapSizeInCache(BitmapSource)
     */
    @Nullable
    public BitmapSize getBitmapSizeInCache(@NonNull K key, boolean recycle) {
        BitmapSize size = mSizeCache.get(key);
        recycle(key, recycle);
        return size;
    }

    /**
     * @see #getBitmapSizeObservable(BitmapSource)
     */
    @NonNull
    public Maybe<BitmapSize> getBitmapSizeObservable(@NonNull K key, boolean recycle, @NonNull S source) {
        // Same key handling as getBitmapObservable: the key is released after the deferred lookup.
        final K originalKey = key;

        final BitmapSize bitmapSize = getBitmapSizeInCache(obtainKey(key), true);

        Maybe<BitmapSize> bitmapSizeMaybe;
        if (bitmapSize != null) {
            recycle(originalKey, recycle);
            bitmapSizeMaybe = Maybe.just(bitmapSize);
        } else {
            bitmapSizeMaybe = Maybe.fromCallable(new Callable<BitmapSize>() {
                @Override
                public BitmapSize call() throws Exception {
                    if (mSimulateSlowCache) {
                        // emulate a slow cache
                        SystemClock.sleep(500);
                    }

                    BitmapSize size = getBitmapSize(obtainKey(originalKey), true, source);
                    recycle(originalKey, recycle);
                    return size;
                }
            }).subscribeOn(Schedulers.io());
        }

        return bitmapSizeMaybe.observeOn(EvernoteSchedulers.observeOnMainThreadAsap(bitmapSize != null));
    }

    /**
     * @see #getImageWrapper(BitmapSource)
     */
    @Nullable
    public ImageWrapper getImageWrapper(@NonNull K key, boolean recycle, @NonNull S source) {
        // On a miss the wrapper is read through the source's BitmapHelper and cached, which also
        // stores its size in the size cache.
        ImageWrapper imageWrapper = mImageWrapperCache.get(key);
        if (imageWrapper == null) {
            BitmapHelper helper = source.getBitmapHelper(key);
            if (helper == null) {
                Logger.e("BitmapHelper null, can't read data, key %s, value %s", key, source);
                recycle(key, recycle);
                return null;
            } else {
                imageWrapper = helper.getImageWrapper();
                putInCache(obtainKey(key), true, imageWrapper);
            }
        }

        recycle(key, recycle);
        return imageWrapper;
    }

    /**
     * @see #getImageWrapperInCache(BitmapSource)
     */
    @Nullable
    public ImageWrapper getImageWrapperInCache(@NonNull K key, boolean recycle) {
        ImageWrapper wrapper =  mImageWrapperCache.get(key);
        recycle(key, recycle);
        return wrapper;
    }

    /**
     * @see #getImageWrapperObservable(BitmapSource)
     */
    @NonNull
    public Maybe<ImageWrapper> getImageWrapperObservable(@NonNull K key, boolean recycle, @NonNull S source) {
        final K originalKey = key;

        final ImageWrapper wrapper = getImageWrapperInCache(obtainKey(key), true);

        Maybe<ImageWrapper> imageWrapperMaybe;
        if (wrapper != null) {
            recycle(originalKey, recycle);
            imageWrapperMaybe = Maybe.just(wrapper);
        } else {
            imageWrapperMaybe = Maybe.fromCallable(new Callable<ImageWrapper>() {
                @Override
                public ImageWrapper call() throws Exception {
                    if (mSimulateSlowCache) {
                        // emulate a slow cache
                        SystemClock.sleep(500);
                    }

                    ImageWrapper wrapper = getImageWrapper(obtainKey(originalKey), true, source);
                    recycle(originalKey, recycle);
                    return wrapper;
                }
            }).subscribeOn(Schedulers.io());
        }

        return imageWrapperMaybe.observeOn(EvernoteSchedulers.observeOnMainThreadAsap(wrapper != null));
    }

    /**
     * Returns a pooled copy prepared from the given key or source. The copy belongs to the caller
     * until it is passed to recycle, or to a method called with recycle true; after that it may be
     * handed out again.
     */
    public final K obtainKey(K key) {
        return mKeyFactory.obtainKey(key);
    }

    public final K obtainKey(S source) {
        return mKeyFactory.obtainKey(source);
    }

    /**
     * With recycle false the key is left for the caller to release.
     */
    public final void recycle(K key, boolean recycle) {
        if (recycle) {
            mKeyFactory.release(key);
        }
    }

    /**
     * Place a bitmap for a source in the cache. If there is already a larger bitmap for the source, the given bitmap
     * won't be inserted into the cache.
     * @param key The cache key, must not be {@code null}.
     * @param bitmap A bitmap.
     */
    public void putInCache(@NonNull final K key, boolean recycle, @NonNull final Bitmap bitmap) {
        // Example: an old 400x300 bitmap is replaced by a 200x600 one because the height grew, but
        // it is kept over 300x200. Replacing it sends the old bitmap through entryRemoved to the
        // reuse pool.
        Bitmap oldBitmap = mBitmapLruCache.get(key);
        if ((oldBitmap == null) || (oldBitmap.getWidth() < bitmap.getWidth()) || (oldBitmap.getHeight() < bitmap.getHeight())) {
            putInCache(mBitmapLruCache, obtainKey(key), bitmap, "Bitmap");
        }
        recycle(key, recycle);
    }

    public void putInCache(S source, ImageWrapper wrapper) {
        K key = obtainKey(source);
        putInCache(key, true, wrapper);
    }

    public void putInCache(@NonNull final K key, boolean recycle, @NonNull final ImageWrapper wrapper) {
        // Storing a wrapper also stores its full image size, so the size is available without
        // another read of the source.
        putInCache(mImageWrapperCache, obtainKey(key), wrapper, "ImageWrapper");
        putInCache(obtainKey(key), true, new BitmapSize(wrapper.getWidth(), wrapper.getHeight()));
        recycle(key, recycle);
    }

    public void putInCache(S source, BitmapSize size) {
        K key = obtainKey(source);
        putInCache(key, true, size);
    }

    public void putInCache(@NonNull K key, boolean recycle, @NonNull BitmapSize size) {
        putInCache(mSizeCache, obtainKey(key), size, "Size");
        recycle(key, recycle);
    }

    public final <R> void putInCache(@NonNull LruCache<K, R> cache, @NonNull final K key, @NonNull final R resource, @NonNull String name) {
        // Fill level in quarters of the max size, used only for logging. Example: with a max of
        // 10000 KB and 2400 KB used, the level is 0; after a put brings it to 2600 KB it is 1, and
        // "grew to 1/4" is logged. Shrinking never logs.
        int oldLevel = (int) ((float) cache.size() / cache.maxSize() / 0.25f);
        cache.put(key, resource);
        int newLevel = (int) ((float) cache.size() / cache.maxSize() / 0.25f);
        if (oldLevel < newLevel) {
            Logger.i("%s cache grew to %d/4", name, newLevel);
        }
    }

    /**
     * Removal goes through entryRemoved, so with reuse enabled the bitmap can go to the pool;
     * callers should stop using a removed bitmap.
     */
    public void removeBitmap(K key, boolean recycle) {
        mBitmapLruCache.remove(key);
        recycle(key, recycle);
    }

    public void removeBitmapSize(K key, boolean recycle) {
        mSizeCache.remove(key);
        recycle(key, recycle);
    }

    public void removeImageWrapper(K key, boolean recycle) {
        mImageWrapperCache.remove(key);
        recycle(key, recycle);
    }

    /**
     * Bitmap cache which measures its entries in KB, from the pixel count and the bytes per pixel of the
     * bitmap config. A missing config is counted as ARGB_8888.
     */
    public final class BitmapLruCache extends LruCache<K, Bitmap> {

        public BitmapLruCache(int maxSize) {
            super(maxSize);
        }

        @Override
        public int sizeOf(K key, Bitmap value) {
            // Example: 1000x1000 ARGB_8888 gives 1000000 / 1024 = 976, times 4 = 3904 KB. The
            // division runs before the multiplication, so a bitmap under 1024 pixels weighs 0.
            int area = value.getWidth() * value.getHeight();
            int result = area / 1024;

            Bitmap.Config config = value.getConfig();
            config = config == null ? Bitmap.Config.ARGB_8888 : config;
            switch (config) {
                case ARGB_8888:
                    result *= 4;
                    break;
                case ARGB_4444:
                case RGB_565:
                    result *= 2;
                    break;
                // Configs not listed above count one byte per pixel.
                case ALPHA_8:
                default:
                    break;
            }

            return result;
        }

        @Override
        public void entryRemoved(boolean evicted, K key, Bitmap oldValue, Bitmap newValue) {
            // Called on eviction, on explicit removal and when put replaces a value. In each of
            // these cases the old bitmap goes to the pool.
            if (oldValue == null) {
                Logger.i("Bitmap removed, evicted %b, %s, old bitmap null", evicted, key);
            } else {
                if (mReusableBitmaps != null) {
                    mReusableBitmaps.addReusableBitmap(oldValue);
                }

                Logger.i("Bitmap removed, evicted %b, %s, size %dx%d, config %s", evicted, key, oldValue.getWidth(), oldValue.getHeight(), oldValue.getConfig());
            }
        }
    }

    public final class ImageWrapperCache extends LruCache<K, ImageWrapper> {

        public ImageWrapperCache(int maxSize) {
            super(maxSize);
        }

        @Override
        public int sizeOf(K key, ImageWrapper imageWrapper) {
            byte[] data = imageWrapper.getData();
            // Entries weigh their encoded data in KB, truncated, so data under 1 KB weighs 0 and a
            // wrapper without data weighs 1.
            return data == null ? 1 : data.length / 1024;
        }

        @Override
        public void entryRemoved(boolean evicted, K key, ImageWrapper oldValue, ImageWrapper newValue) {
            if (oldValue == null) {
                Logger.i("ImageWrapper removed, evicted %b, %s, old wrapper null", evicted, key);
            } else {
                Logger.i("ImageWrapper removed, evicted %b, %s, size %dx%d", evicted, key, oldValue.getWidth(), oldValue.getHeight());
            }
        }
    }

    public final class SizeCache extends LruCache<K, BitmapSize> {

        public SizeCache() {
            // Counts entries rather than KB: at most 200 sizes. resizeCache leaves this limit
            // alone.
            super(200);
        }

        @Override
        public void entryRemoved(boolean evicted, K key, BitmapSize oldValue, BitmapSize newValue) {
            if (oldValue == null) {
                Logger.i("BitmapSize removed, evicted %b, %s, old size null", evicted, key);
            } else {
                Logger.i("BitmapSize removed, evicted %b, %s, size %dx%d", evicted, key, oldValue.getWidth(), oldValue.getHeight());
            }
        }
    }

    /**
     * Callback to receive a bitmap asynchronously.
     */
    public interface Callback {

        /**
         * Called when the bitmap has been loaded.
         * @param source The bitmap cache key.
         * @param bitmap The bitmap or null if the load didn't work.
         */
        void onBitmapLoaded(@NonNull BitmapCacheKey source, @Nullable Bitmap bitmap);
    }
}
