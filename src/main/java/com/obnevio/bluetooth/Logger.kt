/*
 * Wraps Timber logging at each level and puts the fixed LOG_TAG prefix in front of every message.
 */
package com.obnevio.bluetooth

import android.util.Log
import timber.log.Timber

const val LOG_TAG = "yx_bluetooth"

/**
 * The message lambda runs only when Timber.isLoggable reports the level as enabled, so the string
 * is not built otherwise. No tag is passed, and the logged text is LOG_TAG followed directly by
 * the message.
 */
inline fun logd(throwable: Throwable? = null, crossinline message: () -> String) {
    if (Timber.isLoggable(Log.DEBUG)) {
        Timber.rawLog(Log.DEBUG, null, throwable, LOG_TAG + message())
    }
}

inline fun logv(throwable: Throwable? = null, crossinline message: () -> String) {
    if (Timber.isLoggable(Log.VERBOSE)) {
        Timber.rawLog(Log.VERBOSE, null, throwable, LOG_TAG + message())
    }
}

inline fun logi(throwable: Throwable? = null, crossinline message: () -> String) {
    if (Timber.isLoggable(Log.INFO)) {
        Timber.rawLog(Log.INFO, null, throwable, LOG_TAG + message())
    }
}

inline fun loge(throwable: Throwable? = null, crossinline message: () -> String) {
    if (Timber.isLoggable(Log.ERROR)) {
        Timber.rawLog(Log.ERROR, null, throwable, LOG_TAG + message())
    }
}

inline fun logw(throwable: Throwable? = null, crossinline message: () -> String) {
    if (Timber.isLoggable(Log.WARN)) {
        Timber.rawLog(Log.WARN, null, throwable, LOG_TAG + message())
    }
}

/**
 * Logs only the throwable at error level, with no message text and no LOG_TAG prefix.
 */
fun loge(throwable: Throwable) {
    Timber.log(Log.ERROR, null, throwable, null)
}
