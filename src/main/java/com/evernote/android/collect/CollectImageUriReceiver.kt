/*
 * Handles a broadcast that carries one URI. It picks the full pipeline when storage permission is
 * granted, or the immediate type otherwise, and schedules a collect job for that single URI. An
 * intent that is null or has no data is ignored.
 */
package com.evernote.android.collect

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.evernote.android.permission.Permission
import com.evernote.android.permission.PermissionManager
import timber.log.Timber

class CollectImageUriReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        Timber.d("onReceive, data ${intent?.data}")
        intent?.data?.let { uri ->
            val job = when {
                // Uses the shared `PermissionManager` instance, so that instance must exist before
                // the broadcast arrives.
                PermissionManager.instance().hasPermission(Permission.STORAGE) ->
                    CollectImagesJobType.FULL_PIPELINE
                else -> CollectImagesJobType.IMMEDIATELY
            }
            CollectManager.create(context).scheduleCollectJob(job, listOf(uri))
        }
    }
}
