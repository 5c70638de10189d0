package com.evernote.android.arch.log

import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.Single
import timber.log.Timber

/**
 * The lambda runs only when priority 6 (error) is loggable, so costly messages are never built
 * otherwise.
 */
inline fun loge(throwable: Throwable? = null, message: () -> String) {
    if (Timber.isLoggable(6, null)) {
        Timber.rawLog(6, null, throwable, message())
    }
}

/**
 * Logs only the throwable, with no message, at priority 6.
 */
fun loge(throwable: Throwable) {
    Timber.log(6, null, throwable, null)
}

fun Timber.error(throwable: Throwable) {
    log(6, null, throwable, null)
}

/**
 * Same pattern as loge. Levels 2 to 7 match those in priorityToString: V, D, I, W, E, A.
 */
inline fun logd(throwable: Throwable? = null, message: () -> String) {
    if (Timber.isLoggable(3, null)) {
        Timber.rawLog(3, null, throwable, message())
    }
}

fun logd(throwable: Throwable) {
    Timber.log(3, null, throwable, null)
}

fun Timber.debug(throwable: Throwable) {
    log(3, null, throwable, null)
}

inline fun logw(throwable: Throwable? = null, message: () -> String) {
    if (Timber.isLoggable(5, null)) {
        Timber.rawLog(5, null, throwable, message())
    }
}

fun logw(throwable: Throwable) {
    Timber.log(5, null, throwable, null)
}

fun Timber.warn(throwable: Throwable) {
    log(5, null, throwable, null)
}

inline fun logi(throwable: Throwable? = null, message: () -> String) {
    if (Timber.isLoggable(4, null)) {
        Timber.rawLog(4, null, throwable, message())
    }
}

fun logi(throwable: Throwable) {
    Timber.log(4, null, throwable, null)
}

fun Timber.info(throwable: Throwable) {
    log(4, null, throwable, null)
}

inline fun logv(throwable: Throwable? = null, message: () -> String) {
    if (Timber.isLoggable(2, null)) {
        Timber.rawLog(2, null, throwable, message())
    }
}

fun logv(throwable: Throwable) {
    Timber.log(2, null, throwable, null)
}

fun Timber.verbose(throwable: Throwable) {
    log(2, null, throwable, null)
}

/**
 * Priority 7 is the assert level, the highest one mapped in priorityToString.
 */
inline fun loga(throwable: Throwable? = null, message: () -> String) {
    if (Timber.isLoggable(7, null)) {
        Timber.rawLog(7, null, throwable, message())
    }
}

fun loga(throwable: Throwable) {
    Timber.log(7, null, throwable, null)
}

/**
 * Named with a trailing underscore because assert is already taken in Kotlin.
 */
fun Timber.assert_(throwable: Throwable) {
    log(7, null, throwable, null)
}

/**
 * doOnError logs and then lets the error keep going downstream, so callers still have to handle
 * it.
 */
fun <T> Observable<T>.doLogOnError(): Observable<T> = doOnError { t -> loge(t) }

/**
 * The message lambda is only invoked when an error occurs and priority 6 is loggable.
 */
fun <T> Observable<T>.doLogOnError(message: () -> String): Observable<T> = doOnError { t -> loge(t, message) }

fun <T> Single<T>.doLogOnError(): Single<T> = doOnError { t -> loge(t) }

fun <T> Single<T>.doLogOnError(message: () -> String): Single<T> = doOnError { t -> loge(t, message) }

fun Completable.doLogOnError(): Completable = doOnError { t -> loge(t) }

fun Completable.doLogOnError(message: () -> String): Completable = doOnError { t -> loge(t, message) }
