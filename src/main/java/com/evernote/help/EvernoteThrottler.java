/*
 * Runs a Work callback on one background thread, at most once per interval, for arguments queued
 * by the schedule methods. Callers add arguments to mArgument and call scheduleInternal, which
 * posts this object to mHandler either at once or after the rest of the interval since mLastRun.
 * run() executes on the handler's thread. It records the run time and, unless a task is already in
 * flight (mIsRunning), hands mRunnable to a one-thread executor. mRunnable takes one argument,
 * calls doWork, clears the flag and reposts while arguments remain, so queued arguments are
 * handled one per interval.
 */
package com.evernote.help;

import android.os.Handler;
import android.os.Looper;

import com.evernote.android.arch.log.compat.Logger;

import java.util.Collections;
import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Utility to simply wrap time expensive tasks
 */
public class EvernoteThrottler<T> implements Runnable {

    public static final Logger LOGGER = Logger.getLogger(EvernoteThrottler.class);

    /**
     * With at most one worker thread, doWork calls never overlap.
     */
    public static final int MAXIMUM_POOL_SIZE = 1;

    /**
     * Idle worker threads are kept for twice the interval: a 500 ms interval gives a 1000 ms
     * keep-alive, and an interval of 0 gives none.
     */
    public static final int KEEP_ALIVE_MULTIPLIER = 2;

    /**
     * May be null, in which case doWork does nothing.
     */
    public Work<T> mWork;

    /**
     * run() executes on this handler's thread and every post goes to it; the two shorter
     * constructors use the main looper.
     */
    public Handler mHandler;

    /**
     * When true, each schedule call replaces the pending arguments, so only the newest one reaches
     * doWork.
     */
    public boolean mOnlyKeepLast;

    public boolean mEnabled = true;

    /**
     * Minimum gap in milliseconds between the starts of two run() calls.
     */
    public long mInterval;

    /**
     * Wall-clock milliseconds at which run() last started. It starts at 0, so the first schedule
     * call posts at once, because 0 + interval is at most the current time.
     */
    public long mLastRun;

    public ThreadPoolExecutor mExecutor;

    /**
     * Pending arguments in FIFO order, guarded by their own monitor; null elements are allowed
     * because schedule() queues null.
     */
    public final Queue<T> mArgument = new LinkedList<>();

    /**
     * Set if the worker thread is currently running
     */
    public AtomicBoolean mIsRunning = new AtomicBoolean(false);

    /**
     * A queue that holds only the last task
     */
    public final BlockingQueue<Runnable> mWorkQueue = new LinkedBlockingQueue<>(1);

    public final ThreadFactory mThreadFactory = new ThrottlerThreadFactory();

    /**
     * The real work is done here in scheduled intervals
     */
    public final Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // The finally block runs even when the queue was empty or doWork threw, so the flag is
            // always cleared and leftover arguments are rescheduled.
            try {
                final T argument;
                synchronized (mArgument) {
                    if (mArgument.isEmpty()) {
                        return;
                    }

                    argument = mArgument.poll();
                }

                doWork(argument);
            } finally {
                mIsRunning.set(false);

                // Reposting goes through the handler instead of looping here, so the next argument
                // still waits out the interval measured from mLastRun.
                if (!mArgument.isEmpty()) {
                    // requeue our work
                    scheduleInternal();
                }
            }
        }
    };

    public EvernoteThrottler(boolean onlyKeepLast) {
        this(0, onlyKeepLast);
    }

    public EvernoteThrottler(long interval, boolean onlyKeepLast) {
        this(interval, onlyKeepLast, new Handler(Looper.getMainLooper()));
    }

    /**
     * The executor has 0 core threads, so no thread exists until the first run.
     */
    public EvernoteThrottler(final long interval, final boolean onlyKeepLast, final Handler handler) {
        mHandler = handler;
        mInterval = interval;
        mLastRun = 0;

        mExecutor = new ThreadPoolExecutor(0, // core pool thread count
                MAXIMUM_POOL_SIZE, // maximum pool thread count
                KEEP_ALIVE_MULTIPLIER * interval, // how long are threads kept alive?
                TimeUnit.MILLISECONDS, // time units for keep alive time
                mWorkQueue, // our blocking queue
                mThreadFactory, // used to create threads when necessary
                new RejectedExecutionHandler() {
                    @Override
                    public void rejectedExecution(Runnable runnable, ThreadPoolExecutor executor) {
                        // ignore if we currently run the max count of threads
                        // our runnable will check if there are still items
                        // on our queue and if so it'll be rescheduled anyway
                    }
                } // used if our work queue is full
        );

        mOnlyKeepLast = onlyKeepLast;
    }

    /**
     * Cancels all callbacks and clears the queued arguments. If a task is currently running it will continue to run.
     */
    public void cancelCallbacks() {
        // Removes only the pending posts of this throttler; a task already handed to the executor
        // is not affected.
        mHandler.removeCallbacks(this);

        synchronized (mArgument) {
            mArgument.clear();
        }
    }

    public void destroy() {
        if (mExecutor != null) {
            // After shutdown, run() stops submitting, because it checks isShutdown first.
            mExecutor.shutdown();
        }
    }

    /**
     * The work we're going to do
     *
     * @param argument
     */
    public void doWork(T argument) {
        if (mWork != null) {
            mWork.doWork(argument);
        }
    }

    /**
     * Polls under the lock and returns null both when the queue is empty and when its head is a
     * null argument.
     */
    public T getNextArgument() {
        synchronized (mArgument) {
            if (!mArgument.isEmpty()) {
                return mArgument.poll();
            }
        }

        return null;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    /**
     * The runnable that gets called if the interval is passed, wraps our instant execution and ensures that we
     * do not exceed running in a background thread.
     */
    @Override
    public void run() {
        if (!mEnabled) {
            // we should not run anymore
            LOGGER.warn("Ignore run in disabled state");
            return;
        }

        // Set before dispatch, so the next scheduleInternal call measures the interval from this
        // moment even when the task is skipped.
        mLastRun = System.currentTimeMillis();

        // Only the caller that flips the flag from false to true submits; mRunnable's finally
        // clears it. Any other call retries through scheduleInternal, which waits a full interval
        // because mLastRun was just set, e.g. 1000 ms for a 1000 ms interval.
        if (mIsRunning.compareAndSet(false, true)) {
            // start our runnable in a thread
            try {
                if (!mExecutor.isShutdown()) {
                    mExecutor.execute(mRunnable);
                }
            } catch (Throwable t) {
                // if we cannot start a thread for whatever reason
                LOGGER.error("Execution failed", t);
            }
        } else {
            // schedule again
            scheduleInternal();
        }
    }

    /**
     * Will execute work on the next interval start
     */
    public void schedule() {
        // Queues a null argument, so doWork is later called with null.
        schedule(null);
    }

    /**
     * Won't reduce the interval if schedule was already called.
     */
    public void scheduleInternal() {
        // Removing the pending post first keeps at most one post of this object queued, and each
        // call replaces an earlier delay with one based on mLastRun.
        mHandler.removeCallbacks(this);

        if (!mEnabled) {
            // we should not schedule anymore
            LOGGER.warn("Ignore schedule in disabled state");
        } else if (mLastRun + mInterval <= System.currentTimeMillis()) {
            // post directly if our interval time has elapsed
            mHandler.post(this);
        } else {
            // calculate the interval dependent on our last run
            long interval = mInterval - (System.currentTimeMillis() - mLastRun);
            // With mInterval 1000, mLastRun 10000 and a current time of 10300, the delay is 1000 -
            // 300 = 700 ms. The clock can move past the earlier check, so a result of 0 or less is
            // raised to 1 ms.
            mHandler.postDelayed(this, interval <= 0 ? 1 : interval);
        }
    }

    /**
     * Sets an object to pass to our work on the next interval start
     *
     * @param t the work argument
     */
    public void schedule(T t) {
        // Clearing and adding under one lock means mRunnable sees either the old arguments or the
        // new one, never an empty queue in between.
        synchronized (mArgument) {
            if (mOnlyKeepLast) {
                mArgument.clear();
            }
            mArgument.add(t);
        }

        scheduleInternal();
    }

    /**
     * Schedules multiple work objects on the next interval start
     *
     * @param arguments the arguments to pass to doWork
     */
    public void scheduleMultiple(T[] arguments) {
        synchronized (mArgument) {
            // Only the array's last element is kept here, so the array must hold at least one
            // element; otherwise all elements are appended in array order.
            if (mOnlyKeepLast) {
                mArgument.clear();
                mArgument.add(arguments[arguments.length - 1]);
            } else {
                Collections.addAll(mArgument, arguments);
            }
        }

        scheduleInternal();
    }

    /**
     * Manually disable or enable work. If you disable the work the pending callbacks and queued arguments are
     * cancelled; a task that is already running continues.
     *
     * @param enabled flag to enable/disable the callback
     */
    public void setEnabled(boolean enabled) {
        // Re-enabling restarts nothing; a later schedule call is needed to post again.
        mEnabled = enabled;

        if (!enabled) {
            cancelCallbacks();
        }
    }

    public void setInterval(long interval) {
        // Affects only the delays of later scheduleInternal calls; the executor's keep-alive stays
        // as computed at construction.
        mInterval = interval;
    }

    public void setWork(Work<T> work) {
        mWork = work;
    }

    /**
     * We use a custom thread factory to name our threads
     */
    public static class ThrottlerThreadFactory implements ThreadFactory {

        /**
         * Numbers threads from 1, so the first is "EvernoteScheduler #1" and the next thread the
         * pool creates after an idle one ended is "#2".
         */
        public final AtomicInteger mCount = new AtomicInteger(1);

        private ThrottlerThreadFactory() {
        }

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, "EvernoteScheduler #" + mCount.getAndIncrement());
        }
    }

    /**
     * doWork runs on the executor's worker thread, not on the handler's thread.
     */
    public interface Work<T> {

        void doWork(T argument);

    }

}
