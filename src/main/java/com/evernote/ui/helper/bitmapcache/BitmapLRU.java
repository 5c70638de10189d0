package com.evernote.ui.helper.bitmapcache;

import android.graphics.Bitmap;
import android.util.Log;

import com.evernote.android.arch.log.compat.Logger;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * LRU map of holders with usage counts. Once the total size passes the limit, trimming goes down
 * to the limit minus a watermark rather than just to the limit.
 */
public class BitmapLRU {

    public static final Logger LOGGER = Logger.getLogger("BitmapLRU");

    public final LinkedHashMap<String, BitmapHolder> map;

    public int size;

    public int maxSize;

    public int putCount;
    
    public int createCount;
    
    public int evictionCount;
    
    public int hitCount;
    
    public int missCount;

    // our custom logic fields
    
    public int mEvictionWatermarkSize = 0;
    
    public BitmapLRU(int maxSize) {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("maxSize <= 0");
        }
        // The watermark is a quarter of the constructor's limit, e.g. 4 MiB gives 1 MiB. It is not
        // recomputed later.
        this.maxSize = maxSize;
        
        // Access order is true, so every get moves an entry to the end. Iteration therefore starts
        // at the least recently used entry.
        this.map = new LinkedHashMap<String, BitmapHolder>(16, 0.75f, true);
        
        // init eviction watermark size.
        mEvictionWatermarkSize = this.maxSize / 4;
    }

    /**
     * Returns the value for {@code key} if it exists in the cache and marks it
     * as in use. If a value was returned, it is moved to the head of the queue.
     * This returns null if a value is not cached.
     */
    public final Bitmap get(String key) {
        if (key == null) {
            throw new NullPointerException("key == null");
        }

        BitmapHolder bitmapHolder = null;
        Bitmap mapValue = null;
        synchronized (this) {
            // Each hit raises the holder's counter. Callers must balance this with markNotUsed, or
            // getReusableValue will never hand the entry out.
            bitmapHolder = map.get(key);
            if (bitmapHolder != null) {
                // inc usage counter
                bitmapHolder.inUseCounter++;
                hitCount++;
                mapValue = bitmapHolder.bitmap;
            }
            else {
                missCount++;
            }
        }

        return mapValue;
    }

    /**
     * Caches {@code bitmap} for {@code key}. The bitmap is moved to the head of
     * the queue.
     *
     * @return the previous value mapped by {@code key}.
     */
    public final Bitmap put(String key, Bitmap bitmap) {
        if (key == null) {
            throw new NullPointerException("key == null");
        }

        // A fresh holder starts at zero uses. Replacing a key discards the old holder's count.
        BitmapHolder bitmapHolder = new BitmapHolder();
        bitmapHolder.bitmap = bitmap;
        
        BitmapHolder previous;
        synchronized (this) {
            putCount++;
            // Adds the new size and subtracts the replaced one, so the net change is new minus
            // old.
            size += safeSizeOf(key, bitmapHolder);
            previous = map.put(key, bitmapHolder);
            if (previous != null) {
                size -= safeSizeOf(key, previous);
            }
        }

        if (previous != null) {
            entryRemoved(false, key, previous.bitmap, bitmap);
        }

        // Runs outside the lock. It evicts by age and ignores in-use counts.
        trimToSize(maxSize);
        return (previous == null) ? null : previous.bitmap;
    }

    /**
     * Once the size exceeds the requested size, remove the eldest entries until
     * the total of remaining entries is at or below the requested size minus
     * the eviction watermark.
     *
     * @param maxSize the maximum size of the cache before returning. May be -1
     *            to evict even 0-sized elements.
     */
    public final void trimToSize(int maxSize) {
        int totalClearedBytes = 0;
        while (true) {
            String key;
            BitmapHolder value;
            synchronized (this) {
                if (size < 0 || (map.isEmpty() && size != 0)) {
                    throw new IllegalStateException(getClass().getName()
                            + ".sizeOf() is reporting inconsistent results!");
                }

                // Nothing to do while the size is within the limit. After the first eviction, the
                // loop keeps going past this check.
                if (totalClearedBytes == 0 && size <= maxSize) {
                    break;
                }

                // CUSTOM LOOGIC
                // optimization: do evictions only after reaching some watermark(maxSize)
                // but clear a few images in row
                if (map.isEmpty()) {
                    break;
                }

                // Stops at limit minus watermark. With a 4 MiB limit, 4.2 MiB is trimmed down to
                // at most 3 MiB.
                if (size <= maxSize - mEvictionWatermarkSize) {
                    Log.d("++++++++++trimToSize()", "GC");
                    break;
                }
                // END CUSTOM LOOGIC
                
                
                Map.Entry<String, BitmapHolder> toEvict = map.entrySet().iterator().next();
                // The first entry in access order is the least recently used one.
                key = toEvict.getKey();
                value = toEvict.getValue();
                map.remove(key);
                int sizeOfValue = safeSizeOf(key, value);
                size -= sizeOfValue;
                totalClearedBytes += sizeOfValue;
                
                evictionCount++;
            }

            // Called outside the lock, once per evicted entry.
            entryRemoved(true, key, (value == null) ? null : value.bitmap, null);
        }
    }

    /**
     * Guards size accounting against negative sizes reported by a subclass.
     */
    public final int safeSizeOf(String key, BitmapHolder value) {
        int result = sizeOf(key, value);
        if (result < 0) {
            throw new IllegalStateException("Negative size: " + key + "=" + value);
        }
        return result;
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

        BitmapHolder previous = null;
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

    //
    // custom logic
    //
    
    /** Checks if given key is in the cache*/
    public final boolean contains(String key) {
        Objects.requireNonNull(key, "key == null || value == null");
        
        synchronized(this) {
            return map.containsKey(key);
        }
    }
    
    /** 
     * Decrements the in-use counter of the entry for given key.*/
    public void markNotUsed(String key) {
    	// Also moves the entry to most recent, because of access order. A counter pushed below
    	// zero no longer equals 0, so getReusableValue never picks it.
    	synchronized (this) {
    	if (contains(key)) {
    		
        	BitmapHolder bitmapHolder = map.get(key);
        	if (bitmapHolder != null) {
        		bitmapHolder.inUseCounter--;
        		LOGGER.debug("markNotUsed()::key=" + key + "::value.inUseCounter=" + bitmapHolder.inUseCounter);
        	}
    	}
    	}
    }
    
    
    /**
     * Called after an entry is removed from the cache. For example, that may be
     * because the entry was the LRU entry when the cache size was exceeded, or
     * it may be because the entry was explicitly removed with
     * {@link #remove(String)} or replaced by {@link #put}.
     *
     * @param evicted true if the value was evicted to free space.
     * @param key the key of the bitmap that was removed.
     * @param oldValue the old value, now removed.
     * @param newValue the new value which should only be not {@code null} if
     *            this method is invoked by put method.
     */
    public void entryRemoved(boolean evicted, String key,
            Bitmap oldValue, Bitmap newValue) {}
    
    /**
     * Removes the eldest entry that is not in use and returns its bitmap.
     *
     * @return reusable {@link Bitmap},
     * or null if there is not such.
     */
    public Bitmap getReusableValue() {
        // Unlike trimToSize, this skips entries in use, and it calls no entryRemoved.
        BitmapHolder reusableEntry = null;
        synchronized (this) {
        	
        	Iterator<Map.Entry<String, BitmapHolder>> iterator = map.entrySet().iterator();
        	
        	// go the eldest element by brute force
        	// TODO optimize it by having another linked list
        	// where eldestElement.next will point 'eldest' element with inUseCounter==0
        	while (iterator.hasNext()) {
        		Map.Entry<String, BitmapHolder> currEntry = iterator.next();
        		if (map == null) {
                    continue;
                }
        			
        		BitmapHolder value = currEntry.getValue();
        		if (value.inUseCounter == 0) {
        			reusableEntry = value;
        			
        			// remove entry
        			String key = currEntry.getKey();
        			// Removing through the map invalidates the iterator, which is safe only
        			// because the loop breaks right after.
        			map.remove(key);
                    int sizeOfValue = safeSizeOf(key, reusableEntry);
                    size -= sizeOfValue;
        			evictionCount++;
        			
        			break;
        		}
        	}
        }
        
        // TODO put into entryRemoved hook
        // return reusable bitmap and null value to represent the removed one
        return (reusableEntry == null) ? null : reusableEntry.bitmap;
	}

    /**
     * Creates a value for the given {@code key}. The default implementation
     * returns {@code null}.
     *
     * @param key the key of the value.
     * @return a new value for the given {@code key}, or {@code null}.
     */
    public BitmapHolder create(String key) {
        return null;
    }

    /**
     * Returns the size of the entry for {@code key} and {@code value} in
     * user-defined units.  The default implementation returns 1 so that size
     * is the number of holders and max size is the maximum number of holders.
     *
     * <p>An entry's size must not change while it is in the cache.
     */
    public int sizeOf(String key, BitmapHolder bitmapHolder) {
        // Counting each holder as 1 makes maxSize a holder count.
        return 1;
    }

    /**
     * Clear the cache, calling {@link #entryRemoved} on each removed entry.
     */
    public final void evictAll() {
        // Since size is never negative, size <= -1 never holds, so eviction continues until the
        // map is empty.
        trimToSize(-1); // -1 will evict 0-sized elements
    }

    /** For caches that do not override {@link #sizeOf}, this returns the number
     * of entries in the cache. For all other caches, this returns the sum of
     * the sizes of the entries in this cache. */
    public final synchronized int size() {
        return size;
    }

    /** For caches that do not override {@link #sizeOf}, this returns the maximum
     * number of entries in the cache. For all other caches, this returns the
     * maximum sum of the sizes of the holders in this cache. */
    public final synchronized int maxSize() {
        return maxSize;
    }

    /** Returns the number of evicted values. */
    public final synchronized int evictionCount() {
        return evictionCount;
    }

    /** Returns the create counter; this cache never increments it. */
    public final synchronized int createCount() {
        return createCount;
    }
    
    /** Returns the number of times {@link #get} returned the cached holder. */
    public final synchronized int hitCount() {
        return hitCount;
    }
    /** Returns the number of times {@link #get} returned null. */
    public final synchronized int missCount() {
        return missCount;
    }
    
    /** Returns the number of times {@link #put} was called. */
    public final synchronized int putCount() {
        return putCount;
    }
    
    @Override public final synchronized String toString() {
        int accesses = hitCount + missCount;
        // Integer percent, e.g. 3 hits out of 4 accesses gives 75. With no accesses it reports 0
        // instead of dividing by zero.
        int hitPercent = accesses != 0 ? (100 * hitCount / accesses) : 0;
        return String.format("LruCache[maxSize=%d,hits=%d,misses=%d,hitRate=%d%%]",
                maxSize, hitCount, missCount, hitPercent);
    }
}
