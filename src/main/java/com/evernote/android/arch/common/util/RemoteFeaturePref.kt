package com.evernote.android.arch.common.util

import android.annotation.SuppressLint
import android.content.SharedPreferences
import androidx.annotation.VisibleForTesting
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Simple Wrapper for retrieving the status of a remote feature
 * Saving the state locally as well as in a memory cache within
 * the same instance of the application
 *
 * @param sharedPreferences leveraged for local state storage
 * @param deviceClock time used to determine whether or not refresh occurs
 */
@Singleton
class RemoteFeaturePref
@Inject constructor(
    private val sharedPreferences: SharedPreferences,
    private val deviceClock: Clock
) {
    /**
     * Base key, duration, and time unit.
     * Duration and time unit default to one (1) day
     */
    data class Key(
        val name: String,
        val duration: Long = 1,
        val timeUnit: TimeUnit = TimeUnit.DAYS
    ) {
        /**
         * With the defaults, Key("x") gives 86,400,000 ms, one day.
         */
        fun durationInMillis(): Long {
            return timeUnit.toMillis(duration)
        }
    }

    /**
     * Enabled status as well as expiration in milliseconds
     * so that a refresh can be run
     */
    @VisibleForTesting
    data class RemoteFeature(val isEnabled: Boolean, val refreshExpiration: Long)

    /**
     * map for quick access to prefs
     */
    private val cachedResults = mutableMapOf<String, RemoteFeature>()

    private fun calculateExpiration(extendBy: Long): Long =
        deviceClock.currentTimeMillis() + extendBy

    // A missing entry reads as 0, so a key never refreshed counts as expired.
    private fun getExpiration(key: String): Long =
        sharedPreferences.getLong(isExpiredKey(key), 0)

    // The expiration is stored next to the flag, e.g. "x_expiration" for key "x".
    private fun isExpiredKey(key: String): String {
        return key + "_expiration"
    }

    private fun isPrefExpired(expiration: Long): Boolean {
        return deviceClock.currentTimeMillis() >= expiration
    }

    /**
     * @param key used to determine whether or not to refresh
     * @return true if the key has expired, else false
     */
    fun isExpired(key: Key): Single<Boolean> =
        Single
            .fromCallable {
                val expiration: Long = getExpiration(key.name)
                isPrefExpired(expiration)
            }.subscribeOn(Schedulers.io())

    // The first read per key is cached for the life of this instance; later reads ignore the
    // stored expiration and only a successful refresh replaces the value. Missing flags read as
    // false.
    fun isEnabled(key: Key): Boolean =
        cachedResults.getOrPut(key.name) {
            val enabled = sharedPreferences.getBoolean(key.name, false)
            val expiration = getExpiration(key.name)
            RemoteFeature(enabled, expiration)
        }.isEnabled

    @SuppressLint("CheckResult")
    fun refreshIfExpired(key: Key, fetchFromServer: () -> Single<Boolean>) {
        // The filter drops the false case, so the server is called only when the key has expired;
        // the subscription is never disposed.
        isExpired(key)
            .filter { it }
            .subscribe {
                val result: Single<Boolean> =
                    fetchFromServer.invoke()
                refresh(key, result)
            }
    }

    fun refresh(key: Key, fetchFromServer: Single<Boolean>) {
        val result: Single<Boolean> = fetchFromServer
            .subscribeOn(Schedulers.io())

        result
            .observeOn(Schedulers.io())
            .apply { updateResult(key, this) }
    }

    @SuppressLint("CheckResult")
    private fun updateResult(key: Key, result: Single<Boolean>) {
        // On error nothing is written, so the old value and expiration stay and the next
        // refreshIfExpired tries again.
        result.subscribe { serverResult, e ->
            if (e == null) {
                // Extends from now: a one day key refreshed at time T expires at T + 86,400,000.
                val expiration = calculateExpiration(key.durationInMillis())

                cachedResults[key.name] = RemoteFeature(serverResult, expiration)

                // Written after the memory cache, so isEnabled in this process sees the new value
                // even before apply() reaches disk.
                sharedPreferences
                    .edit()
                    .putBoolean(key.name, serverResult)
                    .putLong(isExpiredKey(key.name), expiration)
                    .apply()
            }
        }
    }
}
