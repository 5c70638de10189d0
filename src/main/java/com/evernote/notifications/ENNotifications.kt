/*
 * Builds the notification that offers an app update. Tapping it opens the update's download URI
 * through a view intent, and it uses the builder's default misc channel.
 */
package com.evernote.notifications

import android.app.Notification
import android.content.Context
import android.content.Intent
import android.content.res.Resources
import com.evernote.common.util.AutoUpdateInfo
import com.obnevio.album.R

object ENNotifications {

    // automatic update notification
    fun appUpdate(context: Context, autoUpdateInfo: AutoUpdateInfo): Notification {
        val res: Resources = context.resources

        // The title fills the update string's format placeholder with the app's own label, read
        // from applicationInfo.labelRes.
        return ENNotificationsBuilder(context)
                .setActivity(Intent(Intent.ACTION_VIEW).setData(autoUpdateInfo.downloadUri))
                .setContentTitle(res.getString(R.string.cmn_new_update).format(res.getString(context.applicationInfo.labelRes)))
                .setContentText(res.getString(R.string.cmn_start_download))
                .build()
    }
}
