/*
 * Logging helpers over Timber, one per level from verbose to error. Each one asks
 * Timber.isLoggable for its level first, and only then builds the message and logs it under the
 * given tag, with an optional throwable.
 */
package com.obnevio.utils

import android.util.Log
import timber.log.Timber

/**
 * The function is inline and takes the message as a lambda, so the string is only built when the
 * check passes.
 */
inline fun logv(throwable: Throwable? = null, TAG: String, message: () -> String) {
    if (Timber.isLoggable(Log.VERBOSE, null)) {
        // Timber.tag applies the tag to the next log call on this thread only.
        Timber.tag(TAG).log(Log.VERBOSE, throwable, message())
    }
}

inline fun logd(throwable: Throwable? = null, TAG: String, message: () -> String) {
    if (Timber.isLoggable(Log.DEBUG, null)) {
        Timber.tag(TAG).log(Log.DEBUG, throwable, message())
    }
}

inline fun logi(throwable: Throwable? = null, TAG: String, message: () -> String) {
    if (Timber.isLoggable(Log.INFO, null)) {
        Timber.tag(TAG).log(Log.INFO, throwable, message())
    }
}

inline fun logw(throwable: Throwable? = null, TAG: String, message: () -> String) {
    if (Timber.isLoggable(Log.WARN, null)) {
        Timber.tag(TAG).log(Log.WARN, throwable, message())
    }
}

inline fun loge(throwable: Throwable? = null, TAG: String, message: () -> String) {
    if (Timber.isLoggable(Log.ERROR, null)) {
        Timber.tag(TAG).log(Log.ERROR, throwable, message())
    }
}
