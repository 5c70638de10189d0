/*
 * Wraps another Pool and forwards acquire and release to it while holding one monitor, so
 * concurrent callers are serialized. By default the monitor is the wrapper itself, and passing a
 * shared lock lets several pools or outside code coordinate on it.
 */
package com.jakewharton.snooker;

/**
 * An efficient synchronized pool. Can specify a lock to synchronize the pool with. By default, the
 * lock is the instance of this pool.
 */
public class SynchronizedPool<T extends Poolable<T>> implements Pool<T> {

    public final Pool<T> mPool;
    public final Object mLock;

    public SynchronizedPool(final Pool<T> pool) {
        mPool = pool;
        mLock = this;
    }

    public SynchronizedPool(final Pool<T> pool, final Object lock) {
        mPool = pool;
        mLock = lock;
    }

    @Override
    public T acquire() {
        synchronized (mLock) {
            return mPool.acquire();
        }
    }

    @Override
    public void release(final T element) {
        synchronized (mLock) {
            mPool.release(element);
        }
    }
}
