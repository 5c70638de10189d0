/*
 * Registers and removes Android notification channels. Four general channels are shared by all
 * accounts: misc, error, audio and collect. Reminders, messages and quick note channels belong to
 * one account, carry its user id in their ids and sit in a group named for that account.
 * accountChannels builds that per-account list. registerAccountChannels creates the group and then
 * the listed channels, and unregisterAccountChannels deletes them by the same ids, so both stay in
 * step.
 */
package com.evernote.notifications

import android.app.NotificationChannel
import android.app.NotificationChannelGroup
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import androidx.annotation.RequiresApi
import com.evernote.client.AppAccount
import com.evernote.util.SystemService
import com.obnevio.everconnection.R

/**
 * Every channel API used here needs API 26; ChannelModule builds this class only on O and later.
 */
@RequiresApi(Build.VERSION_CODES.O)
class ChannelsImpl : Channels {
    /**
     * @return all [NotificationChannel] for the [account]
     */
    fun accountChannels(context: Context, account: AppAccount): List<NotificationChannel> {
        // The group id joins with an underscore, for example user 42 gives "groupId_42", while
        // channel ids concatenate directly, giving "remindersId42".
        val groupId = ChannelIds.getGroupId(account)
        return listOf(
                NotificationChannel(
                        ChannelIds.remindersId(account),
                        context.getString(R.string.reminders_channel_title),
                        NotificationManager.IMPORTANCE_DEFAULT
                ),
                NotificationChannel(
                        ChannelIds.messagesId(account),
                        context.getString(R.string.messages_channel_title),
                        NotificationManager.IMPORTANCE_DEFAULT
                ),
                NotificationChannel(
                        ChannelIds.quickNoteId(account),
                        context.getString(R.string.quick_note_channel_title),
                        NotificationManager.IMPORTANCE_LOW
                ).apply {
                    // Quick notes use low importance and show no launcher badge.
                    this.setShowBadge(false)
                }
        ).onEach {
            // onEach sets the group on each channel and returns the same list, so all three land
            // in the account's group.
            it.group = groupId
        }
    }

    fun groupName(account: AppAccount): String {
        // A business account shows as "username - businessName"; other accounts show only the
        // username, or an empty string when it is null.
        return if (account.isBusinessContext) {
            "${account.info().username} - ${account.info().businessName}"
        } else {
            account.info().username ?: ""
        }
    }

    override fun registerAccountChannels(context: Context, account: AppAccount) {
        val notificationManager = SystemService.notificationManager(context)
        // The group is created first because the channels below name it as their group.
        notificationManager.createNotificationChannelGroup(
                NotificationChannelGroup(
                        ChannelIds.getGroupId(account),
                        groupName(account)
                )
        )

        accountChannels(context, account).forEach { channel ->
            notificationManager.createNotificationChannel(channel)
        }
    }

    override fun registerGeneralChannels(context: Context) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        notificationManager.createNotificationChannel(
                NotificationChannel(
                        ChannelIds.miscId,
                        context.getString(R.string.misc_channel_title),
                        NotificationManager.IMPORTANCE_DEFAULT
                )
        )

        // Errors get high importance, which lets them appear as heads-up alerts.
        notificationManager.createNotificationChannel(
                NotificationChannel(
                        ChannelIds.errorId,
                        context.getString(R.string.error_channel_title),
                        NotificationManager.IMPORTANCE_HIGH

                )
        )

        // audio channel plays no sound
        notificationManager.createNotificationChannel(
                NotificationChannel(
                        ChannelIds.audioId,
                        context.getString(R.string.audio_channel_title),
                        NotificationManager.IMPORTANCE_DEFAULT
                ).apply {
                    // A null sound silences the channel while keeping its current audio
                    // attributes.
                    this.setSound(null, this.audioAttributes)
                }
        )

        notificationManager.createNotificationChannel(
            NotificationChannel(
                ChannelIds.collectId,
                context.getString(R.string.collect_channel_title),
                NotificationManager.IMPORTANCE_DEFAULT
            ))
    }

    override fun unregisterAccountChannels(context: Context, account: AppAccount) {
        // The list is rebuilt only to read the channel ids; the account's channel group itself is
        // not deleted here.
        accountChannels(context, account).forEach { channel ->
            SystemService.notificationManager(context)
                    .deleteNotificationChannel(channel.id)
        }
    }
}
