// Stand-in for Timber's top-level logging helpers (timber.log, the Kotlin-rewrite API).
@file:JvmName("TreeLogging")

package timber.log

/** Debug message built only when this tree logs debug messages. */
inline fun Tree.d(throwable: Throwable? = null, message: () -> String) {
    if (isLoggable(3, null)) {
        rawLog(3, null, throwable, message())
    }
}

/** Error message built only when this tree logs errors. */
inline fun Tree.e(throwable: Throwable? = null, message: () -> String) {
    if (isLoggable(6, null)) {
        rawLog(6, null, throwable, message())
    }
}

/** Info message built only when some planted tree logs info messages. */
inline fun Timber.info(throwable: Throwable? = null, message: () -> String) = logLazy(4, throwable, message)
