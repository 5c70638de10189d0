package com.evernote.android.collect

import android.util.Log

import com.evernote.android.collect.app.UserNotEligibleReason
import com.evernote.android.job.DailyJob
import com.evernote.android.job.Job
import com.evernote.android.job.JobManager
import com.evernote.android.job.JobRequest

import java.util.concurrent.TimeUnit

import timber.log.Timber

/**
 * Daily job that checks whether the user is blocked from Collect. If the user is blocked,
 * the blocked date is reset and [CollectImagesJob] is scheduled again.
 *
 * The result of [onRunDailyJob] tells whether this daily job keeps running or is cancelled.
 */
class UnblockCollectJob : DailyJob() {

    companion object {

        const val TAG = "UnblockCollectJob"

        /**
         * Schedule job for execution
         */
        fun schedule() {
            // Scheduling is skipped if any request with this tag exists, so repeated calls don't
            // stack daily jobs. The window is 9 to 10 hours after midnight, so the job runs daily
            // between 09:00 and 10:00.
            if (JobManager.instance().getAllJobRequestsForTag(TAG).isEmpty()) {
                scheduleAsync(
                        JobRequest.Builder(TAG),
                        TimeUnit.HOURS.toMillis(9),
                        TimeUnit.HOURS.toMillis(10))

                if (Timber.isLoggable(Log.INFO, null)) {
                    Timber.rawLog(Log.INFO, null, null, "UnblockCollectJob - scheduled")
                }

            } else {
                if (Timber.isLoggable(Log.INFO, null)) {
                    Timber.rawLog(Log.INFO, null, null, "UnblockCollectJob - already scheduled")
                }
            }
        }

        fun runNow() {
            // This is a one-off run on top of the daily schedule.
            startNowOnce(JobRequest.Builder(TAG))
        }
    }

    /**
     * Perform the job and return the state
     */
    override fun onRunDailyJob(params: Job.Params): DailyJobResult {
        // Failures are logged and reported as SUCCESS, so the daily check runs again the next day.
        // Only UNBLOCKED returns CANCEL and ends the daily schedule.
        return try {
            if (Timber.isLoggable(Log.DEBUG, null)) {
                Timber.rawLog(Log.DEBUG, null, null, "UnblockCollectJob - start")
            }
            // This uses create() instead of instance(), so the job still works when no manager
            // exists yet in this process.
            when (unblockCollect(CollectManager.create(context))) {
                BlockedState.POSSIBLY_BLOCKED -> {
                    if (Timber.isLoggable(Log.DEBUG, null)) {
                        Timber.rawLog(Log.DEBUG, null, null, "UnblockCollectJob - possibly blocked")
                    }
                    DailyJobResult.SUCCESS
                }
                BlockedState.UNBLOCKED -> {
                    if (Timber.isLoggable(Log.DEBUG, null)) {
                        Timber.rawLog(Log.DEBUG, null, null, "UnblockCollectJob - unblocked")
                    }
                    DailyJobResult.CANCEL
                }
            }
        } catch (throwable: Exception) {
            Timber.log(Log.ERROR, null, throwable, null)
            DailyJobResult.SUCCESS
        }
    }

    /**
     * Enum describing current state of [UnblockCollectJob]
     */
    enum class BlockedState {
        UNBLOCKED, POSSIBLY_BLOCKED
    }

    /**
     * Unblock user and schedule [CollectImagesJob] if the user is blocked.
     *
     * @return [BlockedState.UNBLOCKED] if the user isn't blocked (anymore), [BlockedState.POSSIBLY_BLOCKED] otherwise
     */
    internal fun unblockCollect(collectManager: CollectManager): BlockedState {
        val notEligibleReason = collectManager.appAdapter.getUserNotEligibleReason()

        // A null reason means the user is eligible, so nothing is reset. BLOCKED is cleared and
        // the collect job is queued at once. Any other reason keeps the daily check alive.
        return when (notEligibleReason) {
            null -> BlockedState.UNBLOCKED
            UserNotEligibleReason.BLOCKED -> {
                collectManager.storage.resetCollectBlockedDate()
                collectManager.scheduleCollectJob(
                        type = CollectImagesJobType.IMMEDIATELY,
                        uris = emptyList())
                BlockedState.UNBLOCKED
            }
            else -> BlockedState.POSSIBLY_BLOCKED
        }
    }
}
