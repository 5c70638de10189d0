package com.evernote.android.rx;

import io.reactivex.Scheduler;
import io.reactivex.Single;
import io.reactivex.processors.AsyncProcessor;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;

/**
 * A poor man's async/await.
 */
public final class Async {

    /**
     * Start a {@link Callable} on a {@link io.reactivex.schedulers.Schedulers#computation Computation Scheduler} and return a Single that emits its
     * return value.
     *
     * @param callable
     *            a {@link Callable} to emit the return value from
     * @return a Single that emits the return value of the {@code Callable}, which is started immediately
     *         in the computation pool
     */
    public static <R> Single<R> startCallable(Callable<? extends R> callable) {
        return startCallable(callable, Schedulers.computation());
    }

    /**
     * Start a {@link Callable} on a specified {@link Scheduler} and return a Single that emits its
     * return value.
     *
     * @param callable
     *            a {@link Callable} to emit the return value from
     * @param scheduler
     *            a {@link Scheduler} to execute callable on
     * @return a Single that emits the return value of the {@code Callable}, which is started immediately
     *         on the given scheduler
     */
    public static <R> Single<R> startCallable(final Callable<? extends R> callable, Scheduler scheduler) {
        // AsyncProcessor keeps the last value and the terminal event, so subscribers that arrive
        // after the callable finishes still get the result.
        final AsyncProcessor<R> subject = AsyncProcessor.create();
        final Scheduler.Worker inner = scheduler.createWorker();
        // The callable runs at once, whether or not anything ever subscribes.
        inner.schedule(new Runnable() {
            @Override
            public void run() {
                try {
                    subject.onNext(callable.call());
                    subject.onComplete();
                } catch (Throwable e) {
                    // Exceptions from the callable reach subscribers as onError instead of
                    // escaping on the worker thread.
                    subject.onError(e);
                } finally {
                    // Each call creates one worker, and it is disposed once the single task has
                    // delivered its result.
                    inner.dispose();
                }
            }
        });
        return subject.singleOrError();
    }
}
