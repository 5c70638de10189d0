/*
 * Runs a background update check and, only when an update is found, posts a notification from the
 * main thread.
 */
package com.evernote.util

import android.annotation.SuppressLint
import android.app.NotificationManager
import android.content.Context
import com.evernote.common.util.AutoUpdate
import com.evernote.notifications.ENNotifications
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

object AutoUpdates {

    /**
     * Fixed id, so a later update notice replaces the earlier one instead of stacking.
     */
    const val UPDATE_AVAILABLE_ID = 101

    @Suppress("DEPRECATION")
    @SuppressLint("CheckResult")
    @JvmStatic
    fun checkAutoUpdate(context: Context) {
        // The check runs on the io scheduler; results without isUpdateFound are dropped, and
        // onErrorComplete turns errors into silent completion, so neither case reaches the
        // subscriber.
        AutoUpdate.emitAutoUpdateCheck(context)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .filter({ it.isUpdateFound })
                .onErrorComplete()
                .subscribe { info ->
                    val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                    manager.notify(UPDATE_AVAILABLE_ID, ENNotifications.appUpdate(context, info))
                }
    }
}
