/*
 * Runs a daily clean-up of collected media: when storage is available it reloads the media
 * processor's items and removes every item whose decision is not ACTIVE. It then deletes every
 * file in the storage directory that is not an image file of a remaining item. Both steps form one
 * Rx chain that blocks the job thread for at most one minute. `scheduleAsync` registers the daily
 * job on an IO thread, and only when no request with `TAG` already exists.
 */
package com.evernote.android.collect

import com.evernote.android.job.DailyJob
import com.evernote.android.job.Job
import com.evernote.android.job.JobManager
import com.evernote.android.job.JobRequest
import com.evernote.android.media.processor.MediaProcessorDecision
import com.evernote.android.media.processor.MediaProcessorItemType
import io.reactivex.Completable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit
import timber.log.Timber

class CollectCleanUpJob : DailyJob() {

    override fun onRunDailyJob(params: Job.Params): DailyJobResult {
        Timber.d("onRunDailyJob")

        val collect = CollectManager.create(context)

        // Returns SUCCESS here too, the same result as a completed run, so a missing storage never
        // fails the job.
        if (!collect.storage.isStorageAvailable()) {
            Timber.e("Storage not available")
            return DailyJobResult.SUCCESS
        }

        // Remove all items that are no longer active.
        val pipeline = collect.mediaProcessor
        // Both counters are changed inside Rx lambdas and are only used for the log lines after
        // the chain has finished.
        var removed = 0
        var deleted = 0
        // `blockingAwait` with a timeout returns false if the chain has not completed within one
        // minute. `success` is only logged, and the job returns SUCCESS either way.
        val success = pipeline.reloadItems()
            .andThen(pipeline.items)
            .flattenAsObservable { it }
            .filter { it.decision != MediaProcessorDecision.ACTIVE }
            .flatMapCompletable {
                // Counts each item that is not ACTIVE before its removal is started, so the count
                // includes removals that later fail.
                ++removed
                pipeline.removeItem(it)
            }
            .andThen(pipeline.items)
            .flatMapCompletable { items ->
                Completable.fromAction {
                    // `listFiles` gives null when the directory cannot be listed, and then nothing
                    // is deleted.
                    val orphans = collect.storage.storageDir
                        .listFiles()?.toMutableList()
                    if (orphans != null) {
                        // Keeps one path per item and type: 2 items and 3 types take 6 paths out
                        // of the delete list, and every file left over is deleted.
                        items.flatMap { item ->
                            MediaProcessorItemType.values().map { type ->
                                pipeline.getImageFile(item, type)
                            }
                        }.forEach(orphans::remove)
                    }
                    orphans?.forEach {
                        it.delete()
                        // Counts every delete attempt, whether or not `delete()` succeeded.
                        ++deleted
                    }
                }
            }
            .blockingAwait(1, TimeUnit.MINUTES)

        Timber.d("Removed $removed items, success $success")
        // Subtracts one file per type for each removed item. With 2 removed items, 3 types and 10
        // deletions, this logs 4.
        val orphans = deleted - removed * MediaProcessorItemType.values().size
        Timber.d("Deleted $orphans orphaned files")

        return DailyJobResult.SUCCESS
    }

    companion object {
        const val TAG = "CollectCleanUpJob"

        fun scheduleAsync() {
            Completable
                .fromAction {
                    val requests =
                        JobManager.instance().getAllJobRequestsForTag(TAG)
                    // An existing request for the tag means the job is already scheduled, so
                    // repeated calls add nothing.
                    if (requests.isNotEmpty()) {
                        return@fromAction
                    }

                    // Runs once a day in the window from 1 to 7 hours into the day, and only while
                    // the device is idle and charging.
                    DailyJob.scheduleAsync(
                        JobRequest.Builder(TAG)
                            .setRequiresDeviceIdle(true)
                            .setRequiresCharging(true),
                        TimeUnit.HOURS.toMillis(1),
                        TimeUnit.HOURS.toMillis(7)
                    )
                    Timber.d("scheduled daily clean up job")
                }
                .subscribeOn(Schedulers.io())
                .subscribe()
        }
    }
}
