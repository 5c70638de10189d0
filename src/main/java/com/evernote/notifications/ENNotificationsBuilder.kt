/*
 * Wraps NotificationCompat.Builder with app defaults: misc channel, a light color, auto-cancel,
 * the current time, a normal small icon and a placeholder broadcast as the tap action. setActivity
 * and setBroadcast replace that tap action. The setTo…Channel methods swap the channel, and some
 * also swap the icon. Each returns the same builder for chaining, and whichever setter runs last
 * wins.
 */
package com.evernote.notifications

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.evernote.client.AppAccount
import com.obnevio.everconnection.R
import com.obnevio.utils.CompatUtils

/**
 * Evernote's notifications builder, configures the builder for Evernote.
 * Uses the miscellaneous channel unless another channel is set.
 *
 * Note: notifications built with this class will be auto-canceled
 */
class ENNotificationsBuilder(val context: Context) : NotificationCompat.Builder(context, ChannelIds.miscId) {
    companion object {
        /**
         * Action of the placeholder broadcast sent on tap when no other target has been set.
         */
        const val DUMMY_ACTION = "com.evernote.common.action.DUMMY_ACTION"
    }

    init {
        val color = ContextCompat.getColor(context, R.color.default_notification_color)
        // The light blinks in the default notification color, on for 300 ms and off for 1000 ms.
        setLights(color, 300, 1000)
        setAutoCancel(true)
        // Every notification starts with a tap target; setActivity or setBroadcast overwrite it.
        setContentIntent(
            PendingIntent.getBroadcast(
                context, 0, Intent(DUMMY_ACTION), CompatUtils.compatMutableFlag(0, true)
            )
        )
        val now = System.currentTimeMillis()
        setWhen(now)
        setSmallIcon(R.drawable.ic_notification_normal)
    }

    /**
     * Configure to show an activity when the notification is clicked.
     */
    fun setActivity(activityIntent: Intent): ENNotificationsBuilder {
        // With request code 0 and FLAG_UPDATE_CURRENT, a later activity intent that matches this
        // one updates the existing PendingIntent's extras. Older notifications then open with the
        // newest extras.
        setContentIntent(
                PendingIntent.getActivity(
                        context,
                        0,
                        activityIntent,
                        CompatUtils.compatMutableFlag(PendingIntent.FLAG_UPDATE_CURRENT, true)
                )
        )
        return this
    }

    /**
     * Configure to send a broadcast event when the notification is clicked.
     */
    fun setBroadcast(broadcastIntent: Intent): ENNotificationsBuilder {
        // The base flag here is 0, so a matching broadcast PendingIntent that already exists is
        // reused with its old extras.
        setContentIntent(
                PendingIntent.getBroadcast(
                        context,
                        0,
                        broadcastIntent,
                        CompatUtils.compatMutableFlag(0, true)
                )
        )
        return this
    }

    fun setToAudioChannel(): ENNotificationsBuilder {
        setChannelId(ChannelIds.audioId)
        return this
    }

    fun setToErrorChannel(): ENNotificationsBuilder {
        setChannelId(ChannelIds.errorId)
        // The error channel also switches to the failure icon.
        setSmallIcon(R.drawable.ic_notification_fail)
        return this
    }

    fun setToMessagesChannel(account: AppAccount): ENNotificationsBuilder {
        setChannelId(ChannelIds.messagesId(account))
        setSmallIcon(R.drawable.ic_stat_notify_message)
        return this
    }

    fun setToQuickNoteChannel(account: AppAccount): ENNotificationsBuilder {
        // Quick note and reminder ids include the account's user id, matching the channels that
        // ChannelsImpl.registerAccountChannels creates; the default icon is kept.
        setChannelId(ChannelIds.quickNoteId(account))
        return this
    }

    fun setToRemindersChannel(account: AppAccount): ENNotificationsBuilder {
        setChannelId(ChannelIds.remindersId(account))
        return this
    }
}
