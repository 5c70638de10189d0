/*
 * Gives JobIntentService subclasses a single enqueue entry point. It looks up the fixed job id for
 * the class in jobIds and submits the intent using the Evernote application context. If the class
 * is missing from jobIds, enqueue fails before any work is queued. Exceptions thrown while
 * enqueuing are logged, not rethrown.
 */
package com.evernote.android.service

import android.content.Intent
import android.util.Log

import androidx.core.app.JobIntentService

import com.evernote.Evernote

import com.evernote.android.appindexing.AppIndexingService
import com.evernote.client.BackgroundTaskService
import com.evernote.client.EvernoteService
import com.evernote.client.MessageSyncService
import com.evernote.client.ReminderService
import com.evernote.client.SyncService
import com.evernote.clipper.WebClipperService
import com.evernote.widget.EvernoteWidgetListService

import timber.log.Timber

/**
 * Every class passed to enqueue needs an entry here, or enqueue throws.
 */
@JvmField
val jobIds: Map<Class<out Any>, Int> = mapOf(
        WebClipperService::class.java to 2147000000,
        EvernoteService::class.java to 2147000001,
        EvernoteWidgetListService::class.java to 2147000003,
        ReminderService::class.java to 2147000004,
        MessageSyncService::class.java to 2147000005,
        BackgroundTaskService::class.java to 2147000006,
        SyncService::class.java to 2147000007,
        AppIndexingService::class.java to 2147000008
)

/**
 * To use this service, enqueue your work with your subclass with `EvernoteJobIntentService.enqueue()`.
 */
abstract class EvernoteJobIntentService : JobIntentService() {

    companion object {

        @JvmStatic
        fun enqueue(clazz: Class<out EvernoteJobIntentService>, intent: Intent) {
            // A missing mapping surfaces as an exception at the caller instead of quietly using
            // some other id.
            val id = jobIds[clazz] ?: throw IllegalArgumentException("Add $clazz to jobIds")
            try {
                // Uses the application context, so callers do not have to supply one.
                enqueueWork(Evernote.getEvernoteApplicationContext(), clazz, id, intent)
            } catch (exception: Exception) {
                // The work is dropped on failure, and it is only logged when Timber.isLoggable
                // allows the error level.
                if (Timber.isLoggable(Log.ERROR, null)) {
                    Timber.rawLog(Log.ERROR, null, exception, "Couldn't enqueue job $id")
                }
            }
        }
    }
}
