// Stand-in for Anko Commons' doAsync/uiThread helpers (org.jetbrains.anko).
@file:JvmName("Async")

package org.jetbrains.anko

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import java.lang.ref.WeakReference
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

/** Holds a weak reference to the receiver of [doAsync], so [uiThread] skips a receiver that is gone. */
class AnkoAsyncContext<T>(val weakRef: WeakReference<T>)

/** Runs [f] with the receiver on the main thread, unless the receiver is gone or is a finishing Activity. */
fun <T> AnkoAsyncContext<T>.uiThread(f: (T) -> Unit): Boolean {
    val ref = weakRef.get() ?: return false
    /**
     * Anko's uiThread runs f even for a finishing Activity, and only activityUiThread skips one;
     * this stub's uiThread returns false for it without running f.
     */
    if (ref is Activity && ref.isFinishing) return false
    if (Looper.getMainLooper() === Looper.myLooper()) {
        f(ref)
    } else {
        mainHandler.post { f(ref) }
    }
    return true
}

/** Runs [task] on a background thread; an exception goes to [exceptionHandler] when given. */
fun <T> T.doAsync(
    exceptionHandler: ((Throwable) -> Unit)? = null,
    task: AnkoAsyncContext<T>.() -> Unit
): Future<Unit> {
    val context = AnkoAsyncContext(WeakReference(this))
    return BackgroundExecutor.submit {
        try {
            context.task()
        } catch (thr: Throwable) {
            exceptionHandler?.invoke(thr) ?: Unit
        }
    }
}

/** Runs [f] on the main thread. */
fun Context.runOnUiThread(f: Context.() -> Unit) {
    if (Looper.getMainLooper() === Looper.myLooper()) f() else mainHandler.post { f() }
}

private val mainHandler: Handler by lazy { Handler(Looper.getMainLooper()) }

internal object BackgroundExecutor {
    private val executor: ExecutorService =
        Executors.newScheduledThreadPool(2 * Runtime.getRuntime().availableProcessors())

    fun <T> submit(task: () -> T): Future<T> = executor.submit(task)
}
