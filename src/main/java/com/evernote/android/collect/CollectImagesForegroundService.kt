/*
 * Runs one image-collection job in a foreground IntentService. The companion's schedule packs the
 * job parameters into an intent and starts the service, and onHandleIntent reads them back with
 * defaults, shows a progress notification and blocks on the media processor's observable on the
 * worker thread. Each emission that reports changed items becomes a new image, up to the maximum
 * document count, and the number created picks the summary notification. Storage holds a
 * last-attempted job id that is set before processing and reset in finally, so a value left behind
 * by a crash makes the next run clear the pipeline instead of processing.
 */
package com.evernote.android.collect

import android.app.IntentService
import android.app.Notification
import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ProcessLifecycleOwner

import com.evernote.android.collect.notification.CollectNotificationHelper

import timber.log.Timber

class CollectImagesForegroundService : IntentService("CollectImagesForegroundService") {

    companion object {

        /**
         * On S and later the service is started only while the process lifecycle is at least
         * STARTED; otherwise nothing is sent or logged. Below S it always starts. URIs are
         * deduplicated first, e.g. [a, b, a] becomes [a, b], and copied into an ArrayList because
         * the parcelable list extra takes one.
         */
        internal fun schedule(context: Context, id: Int, type: CollectImagesJobType, uris: List<Uri>, maxDocumentsToCollect: Int, isRecentScan: Boolean) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                if (ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                    val safeUris = ArrayList<Uri>(uris.distinct())
                    val intent = Intent(context, CollectImagesForegroundService::class.java)
                            .putExtra(EXTRA_ID, id)
                            .putExtra(EXTRA_TYPE, type)
                            .putExtra(EXTRA_MAX_DOCS, maxDocumentsToCollect)
                            .putParcelableArrayListExtra(EXTRA_URIS, safeUris)
                            .putExtra(EXTRA_RECENT_SCAN, isRecentScan)

                    ContextCompat.startForegroundService(context, intent)
                    Timber.d("Scheduled CollectImagesService, id $id type $type uris ${safeUris.size} ${safeUris.joinToString()}")
                }
            } else {
                val safeUris = ArrayList<Uri>(uris.distinct())
                val intent = Intent(context, CollectImagesForegroundService::class.java)
                        .putExtra(EXTRA_ID, id)
                        .putExtra(EXTRA_TYPE, type)
                        .putExtra(EXTRA_MAX_DOCS, maxDocumentsToCollect)
                        .putParcelableArrayListExtra(EXTRA_URIS, safeUris)
                        .putExtra(EXTRA_RECENT_SCAN, isRecentScan)

                ContextCompat.startForegroundService(context, intent)
                Timber.d("Scheduled CollectImagesService, id $id type $type uris ${safeUris.size} ${safeUris.joinToString()}")
            }
        }

        /**
         * These keys are shared by schedule and onHandleIntent, so both sides must use the same
         * constant.
         */
        const val EXTRA_ID = "EXTRA_ID"
        const val EXTRA_TYPE = "EXTRA_TYPE"
        const val EXTRA_URIS = "EXTRA_URIS"
        const val EXTRA_MAX_DOCS = "EXTRA_MAX_DOCS"
        const val EXTRA_RECENT_SCAN = "EXTRA_RECENT_SCAN"
    }

    /**
     * Progress is treated as a fraction scaled to thousandths against a max of 1000, truncated
     * rather than rounded, e.g. 0.4237 gives 423 of 1000.
     */
    fun createProgressNotification(notificationHelper: CollectNotificationHelper, progress: Float, hideProgressBar: Boolean): Notification {
        val progressAsInt = (progress * 1000).toInt()
        return notificationHelper.createProgressNotification(progressAsInt, 1000, hideProgressBar)
    }

    /**
     * Posting under the job id replaces the foreground notification that startForeground showed
     * with that id.
     */
    fun notifyProgress(notificationHelper: CollectNotificationHelper, id: Int, progress: Float, hideProgressBar: Boolean) {
        NotificationManagerCompat.from(this).notify(id, createProgressNotification(notificationHelper, progress, hideProgressBar))
    }

    override fun onHandleIntent(intent: Intent?) {
        val collectManager = com.evernote.android.collect.CollectManager.create(this)
        // With a null intent or missing extras, the job uses id 1, ONLY_PASSED_URIS, no URIs, no
        // document cap and a non-recent scan.
        val id = intent?.getIntExtra(EXTRA_ID, 1) ?: 1
        val type = (intent?.getSerializableExtra(EXTRA_TYPE) ?: CollectImagesJobType.ONLY_PASSED_URIS) as CollectImagesJobType
        val uris = intent?.getParcelableArrayListExtra<Uri>(EXTRA_URIS) ?: ArrayList()
        val maxDock = intent?.getIntExtra(EXTRA_MAX_DOCS, Int.MAX_VALUE) ?: Int.MAX_VALUE
        // A cap of one or less hides the progress bar in every progress notification of this run.
        val willCollectOnlyOneDoc = maxDock <= 1
        val isRecentScan = intent?.getBooleanExtra(EXTRA_RECENT_SCAN, false) ?: false

        try {
            Timber.d("Start CollectImagesService ID: $id")
            startForeground(id, createProgressNotification(collectManager.notificationHelper, 0f, willCollectOnlyOneDoc))

            if (intent != null) {
                if (collectManager.storage.lastAttemptedJobId != -1) {//If this value is still set here, we most likely crashed previously on this job, so we're going to skip processing
                    Timber.d("Just fail the job $id, we most likely failed the last time due to a native level crash")
                    // The skipped run still reaches finally, which resets the id, so only the run
                    // right after a crash is skipped.
                    collectManager.mediaProcessor.clearPipeline().blockingAwait()
                } else {
                    Timber.d("Set currently running job to $id")
                    collectManager.storage.setLastAttemptedJobId(id)//Use this as an indicator to know which job was currently running at any time

                    // ONLY_PASSED_URIS processes just the given list; the other two types queue
                    // the URIs in the pipeline and then process everything queued there.
                    val observable = when (type) {
                        CollectImagesJobType.ONLY_PASSED_URIS -> collectManager.mediaProcessor.processUris(uris)
                        CollectImagesJobType.IMMEDIATELY, CollectImagesJobType.FULL_PIPELINE -> collectManager.mediaProcessor
                                .addUrisToPipeline(uris)
                                .andThen(collectManager.mediaProcessor.processUrisInPipeline())
                    }
                    var docCounter = 0
                    val newDocsCreated = observable
                            .doOnNext {
                                // Normal runs report the processor's own progress on every
                                // emission.
                                if (!isRecentScan) {
                                    notifyProgress(collectManager.notificationHelper, id, it.progress, willCollectOnlyOneDoc)
                                }
                            }
                            .filter { it.didItemsChange }
                            .doOnNext {
                                // Recent scans report only changed items, counted against the cap,
                                // e.g. the second one with a cap of 4 reports 0.5.
                                if (isRecentScan) {
                                    notifyProgress(collectManager.notificationHelper, id, ++docCounter / maxDock.toFloat(), willCollectOnlyOneDoc)
                                }
                            }
                            .map {
                                // The review count goes up once per created image, built from the
                                // last item of the emission.
                                collectManager.storage.incrementNewImagesToReviewCount()
                                collectManager.imageContainer.createNewImage(it.items.last())
                            }
                            .take(maxDock.toLong())
                            .toList()
                            .onErrorReturnItem(emptyList())
                            .blockingGet()

                    val imagesCount = newDocsCreated.size
                    Timber.i("Found $imagesCount images")
                    // The first-run notification wins whenever the stored count is zero, even for
                    // a single image.
                    if (imagesCount > 0 && collectManager.storage.notificationFleCount == 0) {
                        collectManager.notificationHelper.showNotificationFle()
                    } else if (imagesCount == 1) {
                        collectManager.notificationHelper.showNotificationSingle(newDocsCreated[0])
                    } else if (imagesCount > 1) {
                        collectManager.notificationHelper.showNotificationMany(newDocsCreated)
                    }
                }
            }
        } catch (e: Throwable) {
            Timber.e(e, "CollectImagesService failed")
        } finally {
            // These steps run after success, failure or a skipped job alike, and the foreground
            // notification is removed.
            collectManager.storage.incrementCollectJobRunCount()
            collectManager.storage.setLastAttemptedJobId(-1)
            Timber.d("Clear currently running job $id")
            stopForeground(true)

        }
    }
}
