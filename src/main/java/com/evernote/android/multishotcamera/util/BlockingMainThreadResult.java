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

    /**
     * The task runs at most once, and later calls return the cached result, even null. Because the
     * method is synchronized, concurrent callers wait for the first one to finish.
     */
    public final synchronized T getResult() {
        if (mRun) {
            return mResult;
        }

        // The flag is set before the task runs, so if runTask throws, later calls return null.
        mRun = true;

        if (Looper.myLooper() == Looper.getMainLooper()) {
            // we are on the main thread, run the code
            mResult = runTask();
        } else {
            // we are on a background thread, wait until we get the result
            final CountDownLatch latch = new CountDownLatch(1);

            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    mResult = runTask();
                    latch.countDown();
                }
            });

            try {
                // If interrupted, this returns without waiting. The result may still be null, and
                // the posted task still runs later.
                latch.await();
            } catch (InterruptedException ignored) {
                // do nothing
            }
        }

        return mResult;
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
