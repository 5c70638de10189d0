/*
 * Static factories for pools of Poolable types. Two of them return a FinitePool, and the others
 * wrap an existing pool in a SynchronizedPool so that acquire and release run under a lock.
 */
package com.jakewharton.snooker;

/**
 * Object pool factories.
 */
public class Pools {

    /**
     * Creates a finite pool.
     *
     * @param limit           The limit of items in the pool.
     * @return The new pool object.
     */
    public static <T extends Poolable<T>> Pool<T> finitePool(final PoolableManager<T> poolableManager, final int limit) {
        return new FinitePool<T>(poolableManager, limit);
    }

    /**
     * Creates a very simple non expandable, unsynchronized pool.
     *
     * @return The new pool object.
     */
    public static <T extends Poolable<T>> Pool<T> simplePool(final PoolableManager<T> poolableManager) {
        // Returns the same FinitePool type as finitePool, built with the constructor that takes no
        // limit.
        return new FinitePool<T>(poolableManager);
    }

    /**
     * Creates a simple synchronized pool.
     *
     * @return The synchronized wrapped pool.
     */
    public static <T extends Poolable<T>> Pool<T> synchronizedPool(final Pool<T> pool) {
        // The wrapper locks on itself unless a lock object is supplied.
        return new SynchronizedPool<T>(pool);
    }

    /**
     * Creates a simple synchronized pool, using the specified lock object.
     *
     * @return The synchronized wrapped pool.
     */
    public static <T extends Poolable<T>> Pool<T> synchronizedPool(final Pool<T> pool, final Object lock) {
        return new SynchronizedPool<T>(pool, lock);
    }
}
