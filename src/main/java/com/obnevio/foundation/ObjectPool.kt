/*
 * Reuses objects: get polls a concurrent queue and resets what it finds, or asks the factory for a
 * new object when the queue is empty; recycle hands objects back.
 */
package com.obnevio.foundation

import java.util.Queue
import java.util.concurrent.ConcurrentLinkedQueue

class ObjectPool<T : ObjectPool.ObjectPoolItem>
    (private val mMaxPoolSize: Int = 50, private val factory: ObjectFactory<T>) {

    private val mPool: Queue<T> = ConcurrentLinkedQueue<T>()

    fun clear() {
        mPool.clear()
    }

    fun get(): T {
        var obj = mPool.poll()
        if (obj == null) {
            obj = factory.createObject()
        } else {
            obj.reset()
        }
        return obj
    }

    fun recycle(obj: T) {
        // Beyond the limit (50 by default) the object is dropped, not queued.
        if (mPool.size < mMaxPoolSize) {
            mPool.add(obj)
        }
    }

    interface ObjectPoolItem {
        fun reset()
    }

    interface ObjectFactory<out T> {
        fun createObject(): T
    }
}
