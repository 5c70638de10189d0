package com.jakewharton.snooker;

/**
 * A pool of reusable objects.
 */
public interface Pool<T extends Poolable<T>> {

    /**
     * Takes an object from the pool, or makes a new one when the pool is empty.
     */
    T acquire();

    /**
     * Gives an object back to the pool.
     */
    void release(T element);
}
