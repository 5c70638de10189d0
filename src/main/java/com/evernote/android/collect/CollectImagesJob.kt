/*
 * Runs a background job that decides whether to hand image URIs to CollectImagesForegroundService
 * or to skip, based on storage availability, collect settings, user eligibility, experiment groups
 * and storage permission. The static schedule() queues the job, merging the URI list of any
 * pending request into the new one. On a run, onRunJob reads the URIs and job type back from the
 * extras and delegates to onRunJobInner. Any thrown error there, including unavailable storage or
 * a failed pipeline add, becomes a reschedule or, after enough failures, a final failure.
 */
package com.evernote.android.collect

import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import android.util.Log
import com.evernote.android.collect.app.BackwardsScanningExperimentGroup
import com.evernote.android.collect.app.UserNotEligibleReason
import com.evernote.android.job.Job
import com.evernote.android.job.JobManager
import com.evernote.android.job.JobRequest
import com.evernote.android.job.util.support.PersistableBundleCompat
import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionManager
import timber.log.Timber
import java.io.File
import java.util.concurrent.TimeUnit

internal class CollectImagesJob : Job() {

    override fun onRunJob(params: Params): Result {
        return try {
            val uris = params.extras.getUris(EXTRA_URIS)
            // The type is stored as an ordinal, and a missing extra falls back to FULL_PIPELINE.
            // An out-of-range ordinal throws and lands in the catch below.
            val type = CollectImagesJobType.values()[params.extras.getInt(EXTRA_TYPE, CollectImagesJobType.FULL_PIPELINE.ordinal)]
            onRunJobInner(params.id, type, uris)
        } catch (e: Throwable) {
            // With failureCount 0, 1 or 2 the job is rescheduled; from 3 on it gives up.
            if (params.failureCount >= 3) {
                if (Timber.isLoggable(Log.ERROR, null)) {
                    Timber.rawLog(Log.ERROR, null, null, "CollectImagesJob failed ${params.failureCount}, aborting")
                }
                Result.FAILURE
            } else {
                if (Timber.isLoggable(Log.ERROR, null)) {
                    Timber.rawLog(Log.ERROR, null, e, "CollectImagesJob #${params.id} failed ${params.failureCount} times, rescheduling")
                }
                Result.RESCHEDULE
            }
        }
    }

    fun onRunJobInner(jobId: Int, type: CollectImagesJobType, uris: List<Uri>): Result {
        if (Timber.isLoggable(Log.DEBUG, null)) {
            Timber.rawLog(Log.DEBUG, null, null, "onRunJobInner, type $type, uris ${uris.size}")
        }
        val context = context
        val collectManager = CollectManager.create(context)

        if (!collectManager.storage.isStorageAvailable()) {
            throw IllegalStateException("storage not available")
        }

        val appAdapter = collectManager.appAdapter
        val eligible = appAdapter.isUserEligible()
        val reason = appAdapter.getUserNotEligibleReason()
        val group = appAdapter.getSplitTestGroup()
        val backwardsScanningGroup = appAdapter.getBackwardsScanningGroup()

        // Computed once, before the recent-scan flag can be cleared further down, so later
        // branches see the value from the start of the run.
        val hasPassedUris = collectManager.storage.isRecentImagesScanRequired() && backwardsScanningGroup == BackwardsScanningExperimentGroup.B_BACKWARDS_SCAN
        if (Timber.isLoggable(Log.DEBUG, null)) {
            Timber.rawLog(Log.DEBUG, null, null, "Backwards scanning necessary ${collectManager.storage.isRecentImagesScanRequired()}, group $backwardsScanningGroup")
        }

        // The block date is written only while collect is not yet blocked, so repeated runs keep
        // the first blocked date.
        if (reason == UserNotEligibleReason.ACCOUNT_TOO_NEW) {
            if (!collectManager.storage.isCollectBlocked()) {
                collectManager.storage.setCollectBlockedDate(System.currentTimeMillis())
            }

            if (Timber.isLoggable(Log.DEBUG, null)) {
                Timber.rawLog(Log.DEBUG, null, null, "Blocking Collect until the account grew up, blocked on ${collectManager.storage.getCollectBlockedDate()}")
            }
        }

        val enabled = appAdapter.isCollectEnabled()
        if (enabled && eligible) {
            // A first run for the control group with the recent-scan flag still set clears the
            // flag and fails, so the backwards scan is not done for this group.
            if (collectManager.storage.isRecentImagesScanRequired() && backwardsScanningGroup == BackwardsScanningExperimentGroup.A_CONTROL
                    && (collectManager.storage.getCollectJobRunCount() == 0)) {
                // the job is triggered, we should not run. These are users that joined the experiment, but are not part of the test group.
                collectManager.storage.setRecentImagesScanRequired(false)
                if (Timber.isLoggable(Log.DEBUG, null)) {
                    Timber.rawLog(Log.DEBUG, null, null, "Skipping job, job was triggered for backwards scanning, but the user is in the wrong test group")
                }
                return Result.FAILURE
            }
            val permissionManager = PermissionManager.instance()
            if (permissionManager.hasPermission(Permission.STORAGE)) {
                collectManager.trackStoragePermissionEvent("not_required")
                if (hasPassedUris) {
                    // backwards scanning required
                    collectManager.storage.setRecentImagesScanRequired(false)
                    // Passed URIs are merged with up to 100 of the newest media store images.
                    // distinct() keeps first occurrences, so the passed URIs stay in front. This
                    // branch passes a limit of 1 and true, where the normal branch passes
                    // Int.MAX_VALUE and false.
                    CollectImagesForegroundService.schedule(context, jobId, CollectImagesJobType.ONLY_PASSED_URIS, (uris + getRecentImagesFromMediaStore(context, MAX_IMAGES_TO_SCAN, 0)).distinct(), MAX_DOCUMENTS_TO_INIT_COLLECT, true)
                } else {
                    CollectImagesForegroundService.schedule(context, jobId, type, uris, Int.MAX_VALUE, false)
                }
                return Result.SUCCESS
            } else {
                // After two or more notifications of this kind, the job stops prompting.
                if (collectManager.storage.getNotificationFleCount() >= 2) {
                    if (Timber.isLoggable(Log.DEBUG, null)) {
                        Timber.rawLog(Log.DEBUG, null, null, "Skipping job, FLE notification already shown too often")
                    }
                } else {
                    // Having asked for the permission while no explanation should be shown counts
                    // as a permanent denial, as the log states.
                    if (permissionManager.hasAskedForPermission(Permission.STORAGE) && !permissionManager.shouldExplain(Permission.STORAGE)) {
                        if (Timber.isLoggable(Log.DEBUG, null)) {
                            Timber.rawLog(Log.DEBUG, null, null, "Skipping job, storage permission denied forever")
                        }
                    } else {
                        collectManager.notificationHelper.showNotificationFle()
                        // URIs are kept in the pipeline only for a normal run, not for a
                        // backwards-scan run.
                        if (!hasPassedUris && eligible) {
                            maybeSaveImagesForLater(collectManager, uris)
                        }
                        if (Timber.isLoggable(Log.DEBUG, null)) {
                            Timber.rawLog(Log.DEBUG, null, null, "Skipping job, ask for storage permission")
                        }
                    }
                }
                return Result.FAILURE
            }
        } else {
            if (Timber.isLoggable(Log.DEBUG, null)) {
                Timber.rawLog(Log.DEBUG, null, null, "Skipping job, collect enabled $enabled, user eligible $eligible, reason $reason, test group $group")
            }

            // Only an enabled but blocked collect schedules an unblock job and keeps the URIs;
            // other ineligible cases just fail.
            if (enabled && collectManager.storage.isCollectBlocked()) {
                // try again when we are eligible
                UnblockCollectJob.schedule()

                if (!hasPassedUris) {
                    maybeSaveImagesForLater(collectManager, uris)
                }
            }

            return Result.FAILURE
        }
    }

    fun maybeSaveImagesForLater(collectManager: CollectManager, uris: List<Uri>) {
        // blockingAwait holds the job thread until the URIs are added and rethrows a pipeline
        // error, which onRunJob turns into a reschedule.
        collectManager.mediaProcessor.addUrisToPipeline(uris).blockingAwait()
    }

    fun getRecentImagesFromMediaStore(context: Context, count: Int, afterDeviceTimestamp: Long): List<Uri> {
        val result = mutableListOf<Uri>()
        // Rows are filtered by date_modified greater than the given value and sorted newest first.
        // With count 100 and 250 matching rows, only the newest 100 file URIs are returned. A null
        // cursor yields an empty list.
        context.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.Images.Media.DATA), "date_modified> ? ",
                arrayOf(afterDeviceTimestamp.toString()), MediaStore.Images.Media.DATE_MODIFIED + " DESC")?.use { cursor ->
            while (cursor.moveToNext() && result.size < count) {
                val path = cursor.getString(0)
                val uri = Uri.fromFile(File(path))
                result.add(uri)
            }
        }
        return result
    }

    companion object {
        internal const val TAG = "CollectImagesJob"
        internal const val EXTRA_URIS = "EXTRA_URIS"
        internal const val EXTRA_TYPE = "EXTRA_TYPE"

        /**
         * The first value caps the media store images taken for a backwards scan. The second is
         * the limit passed with that scan.
         */
        internal const val MAX_IMAGES_TO_SCAN = 100
        internal const val MAX_DOCUMENTS_TO_INIT_COLLECT = 1

        internal fun schedule(
            type: CollectImagesJobType,
            uris: List<Uri>
        ) {
            val pendingRequests = JobManager.instance().getAllJobRequestsForTag(TAG)
            // Only the first pending request for this tag is merged. For example, pending [a, b]
            // and new [b, c] give [a, b, c], while the new type replaces the old one.
            val collectUris = pendingRequests.firstOrNull()?.extras?.getUris(EXTRA_URIS).orEmpty() + uris
            val collectUris2 = collectUris.distinct()

            val extras = PersistableBundleCompat().apply {
                putUris(EXTRA_URIS, collectUris2)
                putInt(EXTRA_TYPE, type.ordinal)
            }

            val builder = JobRequest.Builder(TAG)

            // IMMEDIATELY starts at once. Every other type runs within a window of 15 to 30
            // seconds.
            if (type == CollectImagesJobType.IMMEDIATELY) {
                builder.startNow()
            } else {
                builder.setExecutionWindow(TimeUnit.SECONDS.toMillis(15), TimeUnit.SECONDS.toMillis(30))
            }

            // setUpdateCurrent(true) makes the new request replace a pending one with the same
            // tag, which is why the earlier URIs were merged in above.
            builder.setExtras(extras)
                    .setUpdateCurrent(true)
                    .build()
                    .scheduleAsync()

            if (Timber.isLoggable(Log.DEBUG, null)) {
                Timber.rawLog(Log.DEBUG, null, null, "Scheduled $TAG, type $type uris ${collectUris2.size}")
            }
        }
    }
}
