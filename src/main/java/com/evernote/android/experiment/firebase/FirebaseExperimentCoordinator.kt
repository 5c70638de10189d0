/*
 * Resolves experiment group names from Firebase Remote Config and keeps that config fresh. Each
 * member first checks a Google Play Services availability flag computed once; without support,
 * group lookups fall back to the experiment's default group, legacy lookups return null and
 * refresh succeeds at once. refresh fetches on the IO scheduler, activates the fetched values and,
 * when they changed, signals through a relay that observeConfigChanges exposes, so callers know to
 * read group names again. In dev builds dumpGroups logs every key and value at construction and
 * after each successful fetch.
 */
package com.evernote.android.experiment.firebase

import android.content.Context
import android.util.Log

import com.evernote.android.arch.releasetype.ReleaseType
import com.evernote.android.arch.rx.scheduler.IoScheduler
import com.evernote.android.experiment.ExperimentAnalyticsTracker
import com.evernote.android.experiment.ExperimentGroup
import com.evernote.android.firebase.GooglePlayServicesResolver
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.jakewharton.rxrelay2.PublishRelay

import io.reactivex.Observable
import io.reactivex.Scheduler
import io.reactivex.Single

import java.util.concurrent.TimeUnit

import javax.inject.Inject
import javax.inject.Singleton

import kotlin.LazyThreadSafetyMode

import timber.log.Timber

// This effectively maps to Firebase remote config
@Singleton
class FirebaseExperimentCoordinator @Inject constructor(
        internal val context: Context,
        remoteConfig: dagger.Lazy<FirebaseRemoteConfig>,
        resolver: GooglePlayServicesResolver,
        internal val tracker: ExperimentAnalyticsTracker,
        @param:IoScheduler private val ioScheduler: Scheduler,
        private val releaseType: ReleaseType) {

    /**
     * Evaluated once on first access; every member checks it before touching firebaseConfig, so
     * the Firebase instance is only requested on supported devices.
     */
    private val isAvailable: Boolean by lazy(LazyThreadSafetyMode.NONE) {
        // Even if the Google Play Services are missing, the availability yields a resolution object
        // telling us whether it is supported or not.
        resolver.availability.supported
    }

    /**
     * Deferred through dagger.Lazy, so the provider that initializes FirebaseApp runs only on
     * first use.
     */
    private val firebaseConfig: FirebaseRemoteConfig by lazy(LazyThreadSafetyMode.NONE) {
        remoteConfig.get()
    }

    /**
     * Receives true only after activateFetched reports changed values; a PublishRelay never errors
     * or completes and gives late subscribers no past value.
     */
    private val configChangeRelay: PublishRelay<Any> = PublishRelay.create()

    init {
        // Runs during construction, so dev builds log whatever values the config holds before any
        // refresh.
        dumpGroups("initialize")
    }

    internal fun <T> getExperimentGroupName(experiment: FirebaseExperiment<T>): String
            where T : ExperimentGroup {
        // A null, empty or whitespace-only value, e.g. before any fetch, yields the default
        // group's name; any other string is returned as is, even one matching no group.
        val groupName = if (!isAvailable) {
            // The Google Play Services are absent
            experiment.defaultGroup.groupName
        } else {
            // Fall back to the default group if we haven't got any config yet / the config is empty.
            val value = firebaseConfig.getString(experiment.experimentId)
            if (value.isNullOrBlank()) {
                experiment.defaultGroup.groupName
            } else {
                value
            }
        }

        return groupName
    }

    /**
     * Only to be used for legacy tests following the old, deprecated pattern.
     */
    @Deprecated("This is only allowed to use in legacy tests")
    fun legacyExperimentGroupName(experimentId: String): String? {
        // Unlike getExperimentGroupName, there is no fallback: the raw, possibly blank, value is
        // returned.
        return if (!isAvailable) {
            null
        } else {
            firebaseConfig.getString(experimentId)
        }
    }

    internal fun observeConfigChanges(): Observable<Any> = configChangeRelay

    fun dumpGroups(caller: String?) {
        if (isAvailable) {
            if (releaseType == ReleaseType.DEV) {
                val keys = firebaseConfig.getKeysByPrefix(null) ?: emptySet<String>()
                if (keys.isEmpty()) {
                    if (Timber.isLoggable(Log.INFO, null)) {
                        Timber.rawLog(Log.INFO, null, null, "dumpKeyValuePairsToLog - getKeysByPrefix returned an empty set")
                    }
                } else {
                    keys.filterNotNull().forEach { key ->
                        if (Timber.isLoggable(Log.INFO, null)) {
                            Timber.rawLog(Log.INFO, null, null,
                                    "dumpKeyValuePairsToLog/$caller - $key -> ${firebaseConfig.getString(key)}")
                        }
                    }
                }
            }
        }
    }

    /**
     * Gives Java callers a no-argument overload equal to refresh(false).
     */
    @JvmOverloads
    fun refresh(forceNetwork: Boolean = false): Single<Boolean> {
        if (!isAvailable) {
            return Single.just(true)
        }

        return Single.create<Boolean> { emitter ->
            // 12 hours by default, 30s when the developer mode is enabled.
            val cacheExpirationSeconds = when {
                // Zero seconds treats any cached fetch as expired; dev builds enable developer
                // mode in the module, giving 30 seconds; otherwise 12 hours, i.e. 43200 seconds.
                forceNetwork -> 0L
                firebaseConfig.info.configSettings.isDeveloperModeEnabled -> 30L
                else -> TimeUnit.HOURS.toSeconds(12)
            }

            if (Timber.isLoggable(Log.INFO, null)) {
                Timber.rawLog(Log.INFO, null, null,
                        "refresh - refresh firebase config with an expiration of $cacheExpirationSeconds seconds")
            }

            // The Single completes only when Firebase finishes this task; a failed task yields
            // false rather than an error.
            firebaseConfig.fetch(cacheExpirationSeconds).addOnCompleteListener { task ->
                if (task.isSuccessful) {
                    dumpGroups("refresh")

                    // Activate the fetched config. It returns true in case the config changed, which is then
                    // published to the observers of config changes.
                    val hasConfigChanged = firebaseConfig.activateFetched()
                    if (hasConfigChanged) {
                        configChangeRelay.accept(true)
                    }

                    if (Timber.isLoggable(Log.INFO, null)) {
                        Timber.rawLog(Log.INFO, null, null, "refresh - refresh successful, changed config $hasConfigChanged")
                    }
                    // Success means the fetch worked, whether or not the values changed.
                    emitter.onSuccess(true)
                } else {
                    if (Timber.isLoggable(Log.DEBUG, null)) {
                        Timber.rawLog(Log.DEBUG, null, null, "refresh - refresh failed")
                    }
                    emitter.onSuccess(false)
                }
            }
        }
            .subscribeOn(ioScheduler)
            .doOnError { e ->
                if (Timber.isLoggable(Log.ERROR, null)) {
                    // Only exceptions thrown inside the create block reach here; they are logged
                    // and then replaced by false.
                    Timber.rawLog(Log.ERROR, null, e, "refresh - failed with error")
                }
            }
            // Hide the error and just return false.
            .onErrorReturnItem(false)
    }
}
