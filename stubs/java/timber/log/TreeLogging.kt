// Stand-in for Timber's top-level logging helpers (timber.log, the Kotlin-rewrite API).
@file:JvmName("TreeLogging")

package timber.log

import android.util.Log

/** Debug message built only when this tree logs debug messages. */
inline fun Tree.d(throwable: Throwable? = null, message: () -> String) {
    if (isLoggable(Log.DEBUG, null)) {
        rawLog(Log.DEBUG, null, throwable, message())
    }
}

/** Error message built only when this tree logs errors. */
inline fun Tree.e(throwable: Throwable? = null, message: () -> String) {
    if (isLoggable(Log.ERROR, null)) {
        rawLog(Log.ERROR, null, throwable, message())
    }
}

/** Info message built only when some planted tree logs info messages. */
inline fun Timber.info(throwable: Throwable? = null, message: () -> String) = logLazy(Log.INFO, throwable, message)
