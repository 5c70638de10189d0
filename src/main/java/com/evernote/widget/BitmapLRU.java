package com.evernote.widget;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * LRU cache of bitmaps with an in-use count on each entry. Entries whose count is zero can be
 * handed out by getReusableValue. The map, size and counters are guarded by this object's lock.
 */
public class BitmapLRU {

    public static final String TAG = "EVWidget-" + BitmapLRU.class.getSimpleName();
	/**
	 * The constructor sets this to maxSize / 4. For example, maxSize 20 gives 5, so trimming
	 * brings size down to 15. For maxSize below 4 it is 0, and trimming stops at maxSize.
	 */
	public int mEvictionWatermarkSize = 0;

	public static class BitmapHolder {
		public Bitmap bitmap;
		public int inUseCounter;
	}

	public final LinkedHashMap<String, BitmapHolder> map;

	/** Size of this cache in units. Not necessarily the number of elements. */
	public int size;
	public int maxSize;
	public int createCount;
	public int evictionCount;
	public int hitCount;
	public int missCount;
	public int putCount;

	public synchronized void markNotUsed(String url) {
		if (contains(url)) {
			// In an access-ordered map, get counts as an access and moves this entry to the most
			// recently used end.
			BitmapHolder holder = map.get(url);
			if (holder != null) {
				--holder.inUseCounter;
			}
		}
	}

	/**
	 * @param maxSize
	 *            for caches that do not override {@link #sizeOf}, this is the
	 *            maximum number of entries in the cache. For all other caches,
	 *            this is the maximum sum of the sizes of the entries in this
	 *            cache.
	 */
	public BitmapLRU(int maxSize) {
		if (maxSize <= 0) {
			throw new IllegalArgumentException("maxSize <= 0");
		}
		this.maxSize = maxSize;
		// With accessOrder true, iteration runs from least to most recently accessed. The first
		// entry is therefore the eviction candidate in trimToSize and the first reuse candidate in
		// getReusableValue.
		this.map = new LinkedHashMap<String, BitmapHolder>(16, 0.75f, true);
		this.mEvictionWatermarkSize = (this.maxSize / 4);
	}

	/**
	 * Returns the value for {@code key} if it exists in the cache and marks it
	 * as in use. If a value was returned, it is moved to the most recently used
	 * end of the queue. This returns null if a value is not cached.
	 */
	public final Bitmap get(String key) {
		if (key == null) {
			throw new NullPointerException("key == null");
		}

		BitmapHolder mapValue;
		synchronized (this) {
			mapValue = map.get(key);
			if (mapValue != null) {
				// Each returned bitmap raises the count. Only markNotUsed lowers it, and only
				// entries back at zero are offered for reuse.
				++mapValue.inUseCounter;
				++hitCount;
				return mapValue.bitmap;
			}

			++missCount;
		}

		return null;
	}
	
	//在内存中已有的集合中找出未用到的bitmap出来复用
	public Bitmap getReusableValue() {
		Bitmap ret = null;
		BitmapHolder reusableValue = null;
		synchronized (this) {

			// Walks in least-recently-used order and takes the first entry with no users. Removing
			// inside the loop works only because of the break that follows; continuing the
			// iteration would throw ConcurrentModificationException.
			for (Map.Entry<String, BitmapHolder> mapEntry : map.entrySet()) {
				if (map == null) {
					continue;
				}
				BitmapHolder bitmapHolder = mapEntry.getValue();
				if (bitmapHolder.inUseCounter != 0) {
					continue;
				}
				reusableValue = bitmapHolder;
				String key = mapEntry.getKey();
				map.remove(key);

				int removedSize = safeSizeOf(key, bitmapHolder);
				size -= removedSize;
				// Counted as an eviction, but entryRemoved is not called for bitmaps taken for
				// reuse.
				++evictionCount;

				break;
			}
		}
		if (reusableValue != null) {
			ret = reusableValue.bitmap;
		}
		return ret;

	}

	public final int safeSizeOf(String key, BitmapHolder value) {
		int result = sizeOf(key, value);
		if (result < 0) {
			throw new IllegalStateException("Negative size: " + key + "=" + value);
		}
		return result;
	}

	/**
	 * Returns the size of the entry for {@code key} and {@code value} in
	 * user-defined units. The default implementation returns 1 so that size is
	 * the number of entries and max size is the maximum number of entries.
	 *
	 * <p>An entry's size must not change while it is in the cache.
	 */
	public int sizeOf(String key, BitmapHolder value) {
		return 1;
	}

	/**
	 * Caches {@code value} for {@code key}. The value is moved to the head of
	 * the queue.
	 *
	 * @return the previous value mapped by {@code key}.
	 */
	public final Bitmap put(String key, Bitmap value) {
		if (key == null || value == null) {
			throw new NullPointerException("key == null || value == null");
		}
		// A fresh holder starts at inUseCounter 0, so replacing a key discards the old entry's
		// in-use count.
		BitmapHolder holder = new BitmapHolder();
		holder.bitmap = value;
		BitmapHolder previous;
		synchronized (this) {
			++putCount;
			// Adds the new size before the put and subtracts the replaced entry afterwards, so
			// size stays the sum over current entries.
			size += safeSizeOf(key, holder);
			previous = map.put(key, holder);
			if (previous != null) {
				size -= safeSizeOf(key, previous);
			}
		}

		if (previous != null) {
			entryRemoved(false, key, previous.bitmap, value);
		}

		// Runs outside the lock; trimToSize takes the lock again on each iteration.
		trimToSize(maxSize);
		return previous == null ? null : previous.bitmap;
	}

	/**
	 * @param maxSize
	 *            the maximum size of the cache before returning. May be -1 to
	 *            evict even 0-sized elements. Once trimming starts, entries are
	 *            evicted until the size drops to the eviction watermark below
	 *            this value.
	 */
	public final void trimToSize(int maxSize) {
		BitmapHolder mapValue = null;
		String mapKey = null;
		int removedSize = 0;
		while (true) {
			synchronized (this) {
				// Detects a sizeOf that changed for an entry while it was cached, which leaves
				// size negative or non-zero with an empty map.
				if (size < 0 || (map.isEmpty() && size != 0)) {
					throw new IllegalStateException(
							getClass().getName() + ".sizeOf() is reporting inconsistent results!");
				}
				// removedSize != 0 keeps the loop running after the first eviction, even once size
				// is at or below maxSize, until it reaches the watermark.
				if ((removedSize != 0 || (size > maxSize)) && !map.isEmpty()) {
					// For example, with maxSize 20 and watermark 5, entries are evicted while size
					// > 15.
					if (size > maxSize - mEvictionWatermarkSize) {
						Map.Entry<String, BitmapHolder> toEvict = map.entrySet().iterator()
								.next();
						mapKey = toEvict.getKey();
						mapValue = toEvict.getValue();
						map.remove(mapKey);
						int evictedSize = safeSizeOf(mapKey, mapValue);
						size -= evictedSize;
						removedSize += evictedSize;
						++evictionCount;
					} else {
						Log.d("++++++++++trimToSize()", "GC");
						break;
					}

				} else {
					break;
				}
			}

			// Runs outside the lock. It is reached only after an eviction, because every other
			// path breaks out of the loop.
			entryRemoved(true, mapKey, mapValue == null ? null : mapValue.bitmap, null);
			mapKey = null;
			mapValue = null;
		}
	}

	/**
	 * Removes the entry for {@code key} if it exists.
	 *
	 * @return the previous value mapped by {@code key}.
	 */
	public final BitmapHolder remove(String key) {
		if (key == null) {
			throw new NullPointerException("key == null");
		}

		BitmapHolder previous;
		synchronized (this) {
			previous = map.remove(key);
			if (previous != null) {
				size -= safeSizeOf(key, previous);
			}
		}

		if (previous != null) {
			entryRemoved(false, key, previous.bitmap, null);
		}

		return previous;
	}

	/**
	 * Called for entries that have been evicted or removed. This method is
	 * invoked when a value is evicted to make space, removed by a call to
	 * {@link #remove}, or replaced by a call to {@link #put}. The default
	 * implementation does nothing.
	 *
	 * <p>
	 * The method is called without synchronization: other threads may access
	 * the cache while this method is executing.
	 *
	 * @param evicted
	 *            true if the entry is being removed to make space, false if the
	 *            removal was caused by a {@link #put} or {@link #remove}.
	 * @param newValue
	 *            the new value for {@code key}, if it exists. If non-null, this
	 *            removal was caused by a {@link #put}. Otherwise it was caused
	 *            by an eviction or a {@link #remove}.
	 */
	public void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
	}

	/**
	 * Computes a value for the corresponding key. The default implementation
	 * returns null.
	 */
	public BitmapHolder create(String key) {
		return null;
	}

	public final int createCount() {
		synchronized (this) {
			return createCount;
		}
	}

	public final boolean contains(String key) {
		Objects.requireNonNull(key, "key == null || value == null");
		synchronized (this) {
			return map.containsKey(key);
		}
	}

	public final int putCount() {
		synchronized (this) {
			return putCount;
		}
	}

	public final int evictionCount() {
		synchronized (this) {
			return evictionCount;
		}
	}

	public final void evictAll() {
		// With -1, the bound maxSize - watermark is below every valid size, so all entries are
		// evicted.
		trimToSize(-1); // -1 will evict 0-sized elements
	}

	/**
	 * For caches that do not override {@link #sizeOf}, this returns the number
	 * of entries in the cache. For all other caches, this returns the sum of
	 * the sizes of the entries in this cache.
	 */
	public final int size() {
		synchronized (this) {
			return size;
		}
	}

	/**
	 * For caches that do not override {@link #sizeOf}, this returns the maximum
	 * number of entries in the cache. For all other caches, this returns the
	 * maximum sum of the sizes of the entries in this cache.
	 */
	public final int maxSize() {
		synchronized (this) {
			return maxSize;
		}
	}

	/**
	 * Returns the number of times {@link #get} returned a value that was
	 * already present in the cache.
	 */
	public final int hitCount() {
		synchronized (this) {
			return hitCount;
		}
	}

	/**
	 * Returns the number of times {@link #get} returned null.
	 */
	public final int missCount() {
		synchronized (this) {
			return missCount;
		}
	}

	@Override
	public final synchronized String toString() {
		int accesses = hitCount + missCount;
		// Integer percent: 3 hits out of 4 accesses gives 75. With no accesses the rate is 0
		// rather than dividing by zero.
		int hitPercent = accesses != 0 ? (100 * hitCount / accesses) : 0;
		return String.format("LruCache[maxSize=%d,hits=%d,misses=%d,hitRate=%d%%]", maxSize,
				hitCount, missCount, hitPercent);
	}

}
