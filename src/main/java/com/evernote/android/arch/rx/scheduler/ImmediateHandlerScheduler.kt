package com.evernote.android.arch.rx.scheduler

import android.os.Looper
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.annotations.NonNull
import io.reactivex.disposables.Disposable
import io.reactivex.internal.disposables.EmptyDisposable
import io.reactivex.plugins.RxJavaPlugins
import java.util.concurrent.TimeUnit
import kotlin.LazyThreadSafetyMode

/**
 * Scheduler wrapping Android Handler. The difference between this and [AndroidSchedulers.from] is
 * that [Scheduler.scheduleDirect]
 * executes tasks immediately if the caller is already on the right thread.
 * Delayed tasks are always delegated to the fallback scheduler. The [Worker]
 * returned by [createWorker] will delegate to
 * schedulers from [AndroidSchedulers.from].
 */
class ImmediateHandlerScheduler private constructor(
        private val fallback: Scheduler,
        private val looper: Looper
) : Scheduler() {

    companion object {
        /**
         * NONE skips locking, so concurrent first reads may each build an instance.
         */
        val mainThread by lazy(LazyThreadSafetyMode.NONE) {
            ImmediateHandlerScheduler.create(Looper.getMainLooper())
        }

        fun create(looper: Looper): Scheduler {
            val scheduler = AndroidSchedulers.from(looper)
            return ImmediateHandlerScheduler(scheduler, looper)
        }

        fun mainThread(): Scheduler = mainThread
    }

    /**
     * myLooper() is null on threads without a looper, so this is false there.
     */
    fun isMyLooper() = looper == Looper.myLooper()

    /**
     * Workers never run inline; every task goes through the Handler-backed scheduler.
     */
    override fun createWorker() = fallback.createWorker()

    @NonNull
    override fun scheduleDirect(@NonNull run: Runnable): Disposable {
        return if (isMyLooper()) {
            // Runs synchronously through the schedule hook, so exceptions reach the caller.
            // Nothing is left to cancel, hence the empty disposable.
            RxJavaPlugins.onSchedule(run).run()
            EmptyDisposable.INSTANCE
        } else {
            fallback.scheduleDirect(run)
        }
    }

    override fun scheduleDirect(run: Runnable, delay: Long, unit: TimeUnit): Disposable {
        return when {
            // Only zero delay on this looper runs inline. Any positive delay, or any other thread,
            // is posted.
            delay == 0L && isMyLooper() -> scheduleDirect(run)
            else -> fallback.scheduleDirect(run, delay, unit)
        }
    }
}
