/*
 * Watches the external MediaStore image collection through a JobService that is triggered by
 * content changes. On each trigger it picks the full pipeline when storage permission is granted,
 * or the immediate type otherwise. It passes the changed URIs to `CollectManager`, and uses
 * `CollectImagesJob.schedule` if that call throws. Any error is reported and logged. The `finally`
 * block always re-registers the trigger, because a content-triggered job fires only once for each
 * time it is scheduled.
 */
package com.evernote.android.collect

import android.app.job.JobInfo
import android.app.job.JobParameters
import android.app.job.JobScheduler
import android.app.job.JobService
import android.content.ComponentName
import android.content.Context
import android.os.Build
import android.provider.MediaStore
import androidx.annotation.RequiresApi
import com.evernote.android.job.JobManager
import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionManager
import timber.log.Timber

@RequiresApi(Build.VERSION_CODES.N)
class CollectImageUriJob : JobService() {

    override fun onStartJob(params: JobParameters): Boolean {
        try {
            Timber.d("onStartJob, uris ${params.triggeredContentUris?.size}")
            // When the system gives no URI list, nothing is scheduled, but the trigger is still
            // re-registered.
            params.triggeredContentUris?.let { uris ->
                val job = when {
                    PermissionManager.create(application)
                        .hasPermission(Permission.STORAGE) -> CollectImagesJobType.FULL_PIPELINE
                    else -> CollectImagesJobType.IMMEDIATELY
                }

                // Initialises the job library with the application context before either
                // scheduling path uses it.
                JobManager.create(applicationContext)
                try {
                    CollectManager.create(this)
                        .scheduleCollectJob(job, uris.toList())
                } catch (ex: Throwable) {
                    CollectImagesJob.schedule(job, uris.toList())
                }
            }
        } catch (ex: Throwable) {
            // Reporting is wrapped so that a failure inside it cannot escape; the original error
            // is still logged below.
            try {
                CollectManager.create(applicationContext)
                    .reportException(ex)
            } catch (ignored: Throwable) {
            }
            Timber.e(ex)
        } finally {
            schedule(this)
        }
        // False tells the system that all the work is done and nothing continues in the
        // background.
        return false
    }

    override fun onStopJob(params: JobParameters?) = false

    companion object {
        const val JOB_ID = 0x40000005

        @JvmStatic
        fun schedule(context: Context) {
            val jobScheduler = context.getSystemService(JobScheduler::class.java)
            // Cancels any pending job with this id first, so only the new trigger registration
            // stays active.
            if (jobScheduler.getPendingJob(JOB_ID) != null) {
                jobScheduler.cancel(JOB_ID)
            }
            jobScheduler.schedule(
                JobInfo.Builder(
                    JOB_ID,
                    ComponentName(context, CollectImageUriJob::class.java)
                )
                    .addTriggerContentUri(
                        JobInfo.TriggerContentUri(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            JobInfo.TriggerContentUri.FLAG_NOTIFY_FOR_DESCENDANTS
                        )
                    )
                    .build()
            )
            Timber.d("Scheduled CollectImageUriJob")
        }
    }
}
