/*
 * Marks collected images as saved in the background. startNow stores the ids in the extras of an
 * immediately started job request, and onRunJob reads them back. It keeps the container images
 * whose id is in the list, sets their decision to SAVED, creates a note for each and tracks one
 * analytics event with the count.
 */
package com.evernote.android.collect.notification

import android.util.Log

import com.evernote.android.collect.CollectManager
import com.evernote.android.collect.notification.NotificationActionActivity.Companion.EXTRA_IMAGE_IDS
import com.evernote.android.collect.tracking.CollectAnalyticsEvent
import com.evernote.android.job.Job
import com.evernote.android.job.JobRequest
import com.evernote.android.job.util.support.PersistableBundleCompat
import com.evernote.android.media.processor.MediaProcessorDecision

import io.reactivex.Completable

import java.util.Arrays

import timber.log.Timber

class NotificationActionJob : Job() {

    override fun onRunJob(params: Job.Params): Job.Result {
        val collectManager = CollectManager.create(context)
        val container = collectManager.imageContainer

        val imageIds = params.extras.getIntArray(EXTRA_IMAGE_IDS)
        if (Timber.isLoggable(Log.DEBUG, null)) {
            Timber.rawLog(Log.DEBUG, null, null, "onRunJob, imageIds " + Arrays.toString(imageIds))
        }

        // Ids with no matching container image are ignored, e.g. ids [1, 2, 9] with only images 1
        // and 2 present save two.
        val imagesToSave = container.images.filter { image -> imageIds.contains(image.id) }

        // The if expression yields one Completable; blockingAwait holds the job thread until the
        // decision change ends, so notes are created only afterwards.
        if (imagesToSave.isEmpty()) {
            Completable.complete()
        } else if (imagesToSave.size == 1) {
            container.changeImageDecisionSingle(imagesToSave.first(),
                    MediaProcessorDecision.SAVED).ignoreElement()
        } else {
            container.changeImageDecisionMultiple(imagesToSave, MediaProcessorDecision.SAVED).ignoreElements()
        }.blockingAwait()

        // Runs once per matched image, not per requested id.
        imagesToSave.forEach { collectManager.createNote(context, it, null) }

        val event = CollectAnalyticsEvent(action = "notification",
                label = "save_all",
                value = imagesToSave.size.toLong())
        collectManager.trackEvent(event)

        if (Timber.isLoggable(Log.INFO, null)) {
            Timber.rawLog(Log.INFO, null, null, "Saved ${imagesToSave.size} images")
        }
        return Result.SUCCESS
    }

    companion object {
        const val TAG = "CollectNotificationActionJob"

        @JvmStatic
        fun startNow(vararg imageIds: Int) {
            val extras = PersistableBundleCompat()
            extras.putIntArray(EXTRA_IMAGE_IDS, imageIds)
            // scheduleAsync returns without waiting for scheduling, so the calling activity can
            // finish right away.
            JobRequest.Builder(TAG)
                    .setExtras(extras)
                    .startNow()
                    .build()
                    .scheduleAsync()
        }
    }
}
