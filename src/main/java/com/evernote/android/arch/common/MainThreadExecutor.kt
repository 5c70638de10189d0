package com.evernote.android.arch.common

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Allows to easily executeOnMainThread on main thread. If the thread in use is not the main one,
 *  it executes and waits for it to complete in main thread thread.
 *  if current thread is main one, it directly executes
 */
@Singleton
class MainThreadExecutor @Inject constructor(
        private val mainThreadFinder: MainThreadFinder
) {
    fun <T> executeOnMainThread(block: () -> T): T {
        // Runs inline on main; posting and blocking there would wait on itself forever.
        return if (mainThreadFinder.isMainThread()) {
            block()
        } else {
            // Blocks the caller until main runs the block; a thrown exception resurfaces here.
            Single.fromCallable { block() }
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .blockingGet()
        }
    }
}
