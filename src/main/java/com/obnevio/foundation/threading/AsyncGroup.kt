/*
 * Counts outstanding work so threads can wait until every enter has been matched by a leave. The
 * leave that brings the atomic count to zero wakes all waiters on the shared lock; notify passes
 * async a block that waits for that, then runs execute.
 */
package com.obnevio.foundation.threading

import android.util.Log

import java.util.concurrent.atomic.AtomicInteger

class AsyncGroup {
    private val mLock = java.lang.Object()

    private val mCount: AtomicInteger = AtomicInteger(0)

    @Throws(InterruptedException::class)
    fun await(timeoutInMillis: Long) {
        // Waits at most once: returns at once when the count is zero, otherwise after a wake-up or
        // the timeout, without rechecking.
        synchronized(mLock) { if (mCount.get() > 0) mLock.wait(timeoutInMillis) }
    }

    fun enter() {
        mCount.incrementAndGet()
    }

    fun leave() {
        // An unmatched leave is logged and ignored instead of decrementing.
        if (mCount.get() == 0) {
            Log.w(TAG, "The count of call of enter method should " +
                "be matched to the call to leave")
            return
        }
        if (mCount.decrementAndGet() == 0) {
            synchronized(mLock) { mLock.notifyAll() }
        }
    }

    fun notify(priority: ThreadPriority, execute: () -> Unit) {
        async(priority) {
            await()
            execute()
        }
    }

    private fun await() {
        // Loops so a wake-up while the count is still positive keeps waiting.
        synchronized(mLock) { while (mCount.get() > 0) mLock.wait() }
    }

    companion object {
        private const val TAG = "YXAsyncGroup"
    }

}
