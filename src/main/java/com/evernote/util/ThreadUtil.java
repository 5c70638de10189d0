package com.evernote.util;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.ui.helper.Utils;

/**
 * Utility class to make dealing with threads easier
 *
 */
public class ThreadUtil {

    public static final Logger LOGGER = Logger.getLogger(ThreadUtil.class);
    public static Handler sMainLooperHandler;

    static {
        // Bound to the main looper at class load, so posts from any thread run on the main thread.
        sMainLooperHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Set up runAfterDelay to call {@link #runAfterDelayImpl(long, boolean, Runnable)}.
     * This method does some checking on the parameters, then calls
     * {@link #runAfterDelayImpl(long, boolean, Runnable)}. If the check fails,
     * runAfterDelayImpl will not be called.
     *
     * @param delayMs delay duration in ms
     * @param onMainThread True if the runnable should be run on the main thread, false otherwise.
     * @param runnable runnable containing the code to run later
     */
    public static void runAfterDelay(long delayMs, boolean onMainThread, @Nullable final Runnable runnable) {
        // A negative delay is clamped before the null check, so a null runnable is only logged and
        // never scheduled.
        if (delayMs < 0) {
            LOGGER.warn("runAfterDelay - delayMs is negative; setting to 0");
            delayMs = 0;
        }
        if (runnable == null) {
            LOGGER.warn("runAfterDelay - runnable is null; aborting");
            return;
        }

        runAfterDelayImpl(delayMs, onMainThread, runnable);
    }

    /**
     * Implementation of {@link #runAfterDelay(long, boolean, Runnable)}. running "runnable"
     * after "delayMs"  If runOnMainThread is true, "runnable" will run on the main
     * thread. Otherwise, "runnable" is run on the background thread it was started on.
     *
     * @param delayMs delay duration in ms.
     * @param runOnMainThread True if the runnable should be run on the main thread, false otherwise.
     * @param runnable runnable containing the code to run later
     */
    public static void runAfterDelayImpl(final long delayMs, final boolean runOnMainThread,
                                         @NonNull final Runnable runnable) {
        LOGGER.debug("runAfterDelayImpl - delayMs = " + delayMs + "; runOnMainThread = " + runOnMainThread);

        // Each call starts its own thread that sleeps. An interrupt ends the sleep early and the
        // runnable still runs.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(delayMs);
                } catch (Exception e) {
                    LOGGER.warn("runAfterDelayImpl - exception thrown while sleeping: ", e);
                }
                LOGGER.debug("runAfterDelayImpl - delay done; calling run() on runnable");

                if (runOnMainThread) {
                    runOnMainThread(runnable);
                } else {
                    // This runs on the sleeping thread, which is not the main thread, so the
                    // runnable runs directly on that same thread.
                    runOnBackgroundThread(runnable);
                }
            }
        }).start();
    }

    /**
     * Use this method to run code on a background thread after delay.
     * @param delayMs amount of time to delay.
     * @param runnable runnable that is to be run on background thread.
     */
    public static void runAfterDelayOnBackgroundThread(long delayMs, @NonNull final Runnable runnable) {
        // Only exceptions raised while scheduling are caught here. The runnable throws, if at all,
        // on another thread.
        try {
            runAfterDelay(delayMs, /* onMainThread= */false, runnable);
        } catch (Exception ex) {
            LOGGER.error("runAfterDelayOnBackgroundThread - exception thrown: ", ex);
        }
    }

    /**
     * Run runnable.  If the current thread is the main thread, spawn the runnable on a new thread.
     * Otherwise, simply call runnable's run method.
     * @param runnable runnable that is to be executed on a background thread
     * @return Iff runnable was run on a new thread; false if runnable was run on the same thread
     *      that this method is being run on or runnable is null.
     */
    public static boolean runOnBackgroundThread(@Nullable Runnable runnable) {
        if (runnable == null) {
            LOGGER.warn("runOnBackgroundThread - runnable is null; aborting and returning false");
            return false;
        }

        // Returns true only when a new thread was started. Off the main thread the runnable runs
        // synchronously on the caller's thread.
        if (Utils.isMainThread()) {
            new Thread(runnable).start();
            return true;
        } else {
            runnable.run();
            return false;
        }
    }

    /**
     * Sends runnable to be run on the main thread's looper.
     * 
     * @param runnable runnable that is to be executed on Main Thread's Looper
     * 
     * @return true iff runnable was posted to Main thread's Looper; false if 
     *         runnable was run on the same thread that this method is being 
     *         run on or runnable is null.
     */
    public static boolean runOnMainThread(@Nullable Runnable runnable) {
        if (runnable == null) {
            LOGGER.warn("runOnMainThread - runnable is null; aborting and returning false");
            return false;
        }

        // On the main thread the runnable runs immediately instead of being queued behind pending
        // messages.
        if (Utils.isMainThread()) {
            runnable.run();
            return false;
        } else {
            sMainLooperHandler.post(runnable);
            return true;
        }
    }


}
