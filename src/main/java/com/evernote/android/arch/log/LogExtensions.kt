/*
 * Routes logging to Timber at each Android log priority, in three shapes per level: a lazy message
 * lambda with an optional throwable, a throwable-only call, and a throwable-only extension on
 * Timber. The lambda forms check Timber.isLoggable first and only then build the string and call
 * rawLog, so a level that is turned off costs no string work. The RxJava helpers at the end log
 * stream errors at error level through these same functions without changing the stream.
 */
package com.evernote.android.arch.log

import android.util.Log
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import timber.log.Timber

/**
 * message() runs only when isLoggable returns true for this level; every level below repeats this
 * pattern with its own Log constant.
 */
inline fun loge(throwable: Throwable? = null, message: () -> String) {
    if (Timber.isLoggable(Log.ERROR, null)) {
        Timber.rawLog(Log.ERROR, null, throwable, message())
    }
}

/**
 * Passes a null message, so the throwable alone makes up the entry; the tag is null in every
 * function of this file.
 */
fun loge(throwable: Throwable) {
    Timber.log(Log.ERROR, null, throwable, null)
}

fun Timber.error(throwable: Throwable) {
    log(Log.ERROR, null, throwable, null)
}

inline fun logd(throwable: Throwable? = null, message: () -> String) {
    if (Timber.isLoggable(Log.DEBUG, null)) {
        Timber.rawLog(Log.DEBUG, null, throwable, message())
    }
}

fun logd(throwable: Throwable) {
    Timber.log(Log.DEBUG, null, throwable, null)
}

fun Timber.debug(throwable: Throwable) {
    log(Log.DEBUG, null, throwable, null)
}

inline fun logw(throwable: Throwable? = null, message: () -> String) {
    if (Timber.isLoggable(Log.WARN, null)) {
        Timber.rawLog(Log.WARN, null, throwable, message())
    }
}

fun logw(throwable: Throwable) {
    Timber.log(Log.WARN, null, throwable, null)
}

fun Timber.warn(throwable: Throwable) {
    log(Log.WARN, null, throwable, null)
}

inline fun logi(throwable: Throwable? = null, message: () -> String) {
    if (Timber.isLoggable(Log.INFO, null)) {
        Timber.rawLog(Log.INFO, null, throwable, message())
    }
}

fun logi(throwable: Throwable) {
    Timber.log(Log.INFO, null, throwable, null)
}

fun Timber.info(throwable: Throwable) {
    log(Log.INFO, null, throwable, null)
}

inline fun logv(throwable: Throwable? = null, message: () -> String) {
    if (Timber.isLoggable(Log.VERBOSE, null)) {
        Timber.rawLog(Log.VERBOSE, null, throwable, message())
    }
}

fun logv(throwable: Throwable) {
    Timber.log(Log.VERBOSE, null, throwable, null)
}

fun Timber.verbose(throwable: Throwable) {
    log(Log.VERBOSE, null, throwable, null)
}

inline fun loga(throwable: Throwable? = null, message: () -> String) {
    if (Timber.isLoggable(Log.ASSERT, null)) {
        Timber.rawLog(Log.ASSERT, null, throwable, message())
    }
}

fun loga(throwable: Throwable) {
    Timber.log(Log.ASSERT, null, throwable, null)
}

fun Timber.assert_(throwable: Throwable) {
    log(Log.ASSERT, null, throwable, null)
}

/**
 * doOnError logs the error and then lets it continue downstream unchanged; the overloads taking a
 * message evaluate the lambda only if error level is loggable.
 */
fun <T> Observable<T>.doLogOnError(): Observable<T> = doOnError { t -> loge(t) }

fun <T> Observable<T>.doLogOnError(message: () -> String): Observable<T> = doOnError { t -> loge(t, message) }

fun <T> Single<T>.doLogOnError(): Single<T> = doOnError { t -> loge(t) }

fun <T> Single<T>.doLogOnError(message: () -> String): Single<T> = doOnError { t -> loge(t, message) }

fun Completable.doLogOnError(): Completable = doOnError { t -> loge(t) }

fun Completable.doLogOnError(message: () -> String): Completable = doOnError { t -> loge(t, message) }
