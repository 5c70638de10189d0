// Stand-in for Anko Commons' AnkoLogger (org.jetbrains.anko): logs through android.util.Log.
@file:JvmName("Logging")

package org.jetbrains.anko

import android.util.Log

/** Gives a class logging helpers under a tag taken from its simple name. */
interface AnkoLogger {
    val loggerTag: String
        get() = getTag(javaClass)
}

fun AnkoLogger.info(message: Any?, thr: Throwable? = null) {
    log(this, message, thr, Log.INFO)
}

inline fun AnkoLogger.info(message: () -> Any?) {
    val tag = loggerTag
    if (Log.isLoggable(tag, Log.INFO)) {
        Log.i(tag, message()?.toString() ?: "null")
    }
}

fun AnkoLogger.error(message: Any?, thr: Throwable? = null) {
    log(this, message, thr, Log.ERROR)
}

inline fun AnkoLogger.error(message: () -> Any?) {
    val tag = loggerTag
    if (Log.isLoggable(tag, Log.ERROR)) {
        Log.e(tag, message()?.toString() ?: "null")
    }
}

private fun log(logger: AnkoLogger, message: Any?, thr: Throwable?, level: Int) {
    val tag = logger.loggerTag
    if (Log.isLoggable(tag, level)) {
        val text = message?.toString() ?: "null"
        if (thr != null) {
            Log.println(level, tag, text + "\n" + Log.getStackTraceString(thr))
        } else {
            Log.println(level, tag, text)
        }
    }
}

private fun getTag(clazz: Class<*>): String {
    val tag = clazz.simpleName
    // logcat tags are limited to 23 characters
    return if (tag.length <= 23) tag else tag.substring(0, 23)
}
