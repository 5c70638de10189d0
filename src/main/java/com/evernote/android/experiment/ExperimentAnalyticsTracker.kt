/*
 * Sends a "split_test" analytics event for an experiment's group. It sends at most one event per
 * day per experiment, or only one ever when logAnalyticsOnce is set. The send time is stored in
 * the qualified preferences under the experiment id plus a fixed suffix. All public methods
 * synchronize on one lock, so the check, send and record steps run atomically across threads.
 */
package com.evernote.android.experiment

import android.content.SharedPreferences
import androidx.core.content.edit
import com.evernote.android.arch.common.util.Clock
import com.evernote.android.tracker.google.GoogleAnalyticsEvent
import com.evernote.android.tracker.google.GoogleAnalyticsTracker
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class ExperimentAnalyticsTracker @Inject constructor(
        @FirebaseSharedPreferences
        private val prefs: SharedPreferences,
        private val tracker: GoogleAnalyticsTracker,
        private val clock: Clock) {

    private val lock = Any()

    /**
     * An experimentId of "foo" gives the key "foo_AllocationEventTimeStamp".
     */
    private fun timestampKey(experiment: Experiment<*>) = "${experiment.experimentId}$ALLOCATION_EVENT_TIMESTAMP_KEY"

    /**
     * Pre-registration experiments are reported with a "+" prefix, so "foo" becomes "+foo".
     */
    private fun analyticsAction(experiment: Experiment<*>): String {
        val isPreReg = experiment.isPreRegistrationExperiment
        val experimentId = experiment.experimentId
        return if (isPreReg) "+$experimentId" else experimentId
    }

    /**
     * Removes every key in the injected preferences, not only the timestamps, so all experiments
     * become eligible to log again.
     */
    fun clear() {
        synchronized(lock) {
            prefs.edit {
                clear()
            }
        }
    }

    fun <T : ExperimentGroup> track(experiment: Experiment<T>, group: T) {
        synchronized(lock) {
            if (!shouldLogEvent(experiment)) {
                return
            }

            val action = analyticsAction(experiment)
            tracker.send(GoogleAnalyticsEvent.Event("split_test", action, group.groupName))

            // make sure this is only called after successfully recording an event
            prefs.edit {
                putLong(timestampKey(experiment), clock.currentTimeMillis())
            }
        }
    }

    private fun shouldLogEvent(experiment: Experiment<*>): Boolean {
        val key = timestampKey(experiment)
        return shouldLogEvent(key, experiment.logAnalyticsOnce)
    }

    @Deprecated("This is only allowed to use in legacy tests")
    fun trackLegacy(experimentId: String, groupName: String, logAnalyticsOnce: Boolean, action: String) {
        synchronized(lock) {
            val key = "${experimentId}$ALLOCATION_EVENT_TIMESTAMP_KEY"
            if (!shouldLogEvent(key, logAnalyticsOnce)) {
                return
            }

            tracker.send(GoogleAnalyticsEvent.Event("split_test", action, groupName))

            // make sure this is only called after successfully recording an event
            prefs.edit {
                putLong(key, clock.currentTimeMillis())
            }
        }
    }

    private fun shouldLogEvent(timestampKey: String, logAnalyticsOnce: Boolean): Boolean {
        // A key that was never written reads as 0, so a once-only experiment that has never logged
        // still falls through to the time check.
        val allocationTime = prefs.getLong(timestampKey, 0L)
        if (allocationTime > 0L && logAnalyticsOnce) {
            return false
        }
        // Otherwise the decision is left to the clock, which checks for one day elapsed since the
        // stored time.
        return clock.hasTimeElapsed(1, TimeUnit.DAYS, allocationTime, TimeUnit.MILLISECONDS)
    }
}

private const val ALLOCATION_EVENT_TIMESTAMP_KEY = "_AllocationEventTimeStamp"
