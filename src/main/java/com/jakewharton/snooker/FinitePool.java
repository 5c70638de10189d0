package com.jakewharton.snooker;

/**
 * A pool that keeps at most a limit of idle objects (or any number when made without a limit),
 * chained through {@link Poolable#getNextPoolable()}. Not synchronized: see {@link SynchronizedPool}.
 */
public class FinitePool<T extends Poolable<T>> implements Pool<T> {

    public final PoolableManager<T> mManager;
    /**
     * Most idle objects kept; ignored when mInfinite.
     */
    public final int mLimit;
    public final boolean mInfinite;

    public T mRoot;
    public int mPoolCount;

    public FinitePool(PoolableManager<T> manager) {
        mManager = manager;
        mLimit = 0;
        mInfinite = true;
    }

    public FinitePool(PoolableManager<T> manager, int limit) {
        if (limit <= 0) {
            throw new IllegalArgumentException("The pool limit must be > 0");
        }
        mManager = manager;
        mLimit = limit;
        mInfinite = false;
    }

    @Override
    public T acquire() {
        T element;
        if (mRoot != null) {
            element = mRoot;
            mRoot = element.getNextPoolable();
            mPoolCount--;
        } else {
            element = mManager.newInstance();
        }
        if (element != null) {
            element.setNextPoolable(null);
            element.setPooled(false);
            mManager.onAcquired(element);
        }
        return element;
    }

    /**
     * An object already in the pool is not added again; one beyond the limit is dropped. The manager
     * is told of every release.
     */
    @Override
    public void release(T element) {
        if (!element.isPooled()) {
            if (mInfinite || mPoolCount < mLimit) {
                mPoolCount++;
                element.setNextPoolable(mRoot);
                element.setPooled(true);
                mRoot = element;
            }
            mManager.onReleased(element);
        }
    }
}
