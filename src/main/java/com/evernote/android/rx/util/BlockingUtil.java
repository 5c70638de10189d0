package com.evernote.android.rx.util;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public final class BlockingUtil {

    /**
     * Blocks the calling thread until a {@link CountDownLatch} reached zero. If the thread
     * is interrupted, the interruption is swallowed and the method returns.
     *
     * @param latch The latch to await for.
     */
    @WorkerThread
    public static void await(CountDownLatch latch) {
        // shouldn't call that on the main thread
        try {
            // An interrupt makes this return before the count reaches zero, so callers cannot
            // assume the latch opened.
            latch.await();
        } catch (InterruptedException e) {
        }
    }

    /**
     * Returns the value of a {@link Future}. If the future is null, the thread is interrupted
     * or the execution was terminated with an exception, then {@code null} is returned. The
     * calling thread will be blocked until the value is available.
     *
     * @param future The future to get the value from.
     * @return The value or {@code null}.
     */
    @WorkerThread
    @Nullable
    public static <T> T get(@Nullable Future<T> future) {
        // shouldn't call that on the main thread
        if (future == null) {
            // A null future gives null, the same result as a failed one.
            return null;
        }

        // A null result can mean the future's own null value, an interrupt or an
        // ExecutionException. A CancellationException is not caught and reaches the caller.
        try {
            return future.get();
        } catch (InterruptedException | ExecutionException e) {
            return null;
        }
    }

    /**
     * Same behavior as {@link #await(CountDownLatch)} except that the
     * thread will only wait for the specified amount of time.
     *
     * @param latch The latch to await for.
     * @param timeout See {@link CountDownLatch#await(long, TimeUnit)}.
     * @param unit See {@link CountDownLatch#await(long, TimeUnit)}.
     */
    @WorkerThread
    public static void await(CountDownLatch latch, long timeout, TimeUnit unit) {
        // shouldn't call that on the main thread
        try {
            // The boolean from the timed await is dropped, so a timeout and an opened latch both
            // return normally.
            latch.await(timeout, unit);
        } catch (InterruptedException e) {
        }
    }

    /**
     * Same behavior as {@link #get(Future)} except that the thread
     * will only wait for the specified amount of time.
     *
     * @param future The future whose value should be returned.
     * @param timeout See {@link Future#get(long, TimeUnit)}.
     * @param unit See {@link Future#get(long, TimeUnit)}.
     * @return The value or {@code null}.
     */
    @WorkerThread
    @Nullable
    public static <T> T get(@Nullable Future<T> future, long timeout, @NonNull TimeUnit unit) {
        // shouldn't call that on the main thread
        if (future == null) {
            return null;
        }

        // A timeout also maps to null here, while a CancellationException still propagates.
        try {
            return future.get(timeout, unit);
        } catch (InterruptedException | ExecutionException | TimeoutException e) { // NOSONAR
            return null;
        }
    }
}
