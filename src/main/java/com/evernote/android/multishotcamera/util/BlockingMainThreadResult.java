package com.evernote.android.multishotcamera.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;

/**
 * Helper class to execute a task on the main thread. If the calling thread is the main thread
 * as well, execute it directly. Otherwise ask the handler to run the code and waits for its
 * completion. There is no guarantee that the value of {@link #getResult()} is always non-null.
 *
 * @param <T> The result type.
 */
public abstract class BlockingMainThreadResult<T> {

    private volatile T mResult;
    private volatile boolean mRun;
    private boolean mPosted;
    private final CountDownLatch mLatch = new CountDownLatch(1);

    /**
     * The task runs at most once, and later calls return the cached result, even null. Concurrent
     * callers on background threads wait for the task to finish.
     */
    public final T getResult() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // we are on the main thread, run the code
            runOnce();
        } else {
            // we are on a background thread, wait until we get the result
            boolean post;
            synchronized (this) {
                post = !mPosted;
                mPosted = true;
            }

            if (post) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        runOnce();
                    }
                });
            }

            try {
                // If interrupted, this returns without waiting. The result may still be null, and
                // the posted task still runs later.
                mLatch.await();
            } catch (InterruptedException ignored) {
                // do nothing
            }
        }

        return mResult;
    }

    private void runOnce() {
        // Only called on the main thread.
        if (mRun) {
            return;
        }
        // The flag is set before the task runs, so if runTask throws, later calls return null.
        mRun = true;
        try {
            mResult = runTask();
        } finally {
            mLatch.countDown();
        }
    }

    public abstract T runTask();

    public static abstract class BlockingMainThreadResultBoolean extends BlockingMainThreadResult<Boolean> {

        public boolean getResultBoxed() {
            return getResultBoxed(false);
        }

        /**
         * A null result maps to fallback.
         */
        public boolean getResultBoxed(boolean fallback) {
            Boolean result = getResult();
            return result != null ? result : fallback;
        }
    }
}
