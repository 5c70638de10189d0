package com.evernote.notifications

import com.evernote.client.AppAccount
import com.evernote.client.AppAccountManagerUtil

/**
 * Central location for notification channel ids.
 * <p>
 * A notification channel must first be created in order to make notifications.
 * These constants give easy access to all channel ids in one place.
 */
object ChannelIds {
    /**
     * Notification group that all channels of an account fall under.
     */
    fun getGroupId(account: AppAccount): String{
        // Suffixing the user id gives each account its own channel group, e.g. user 42 yields
        // groupId_42.
        return "groupId_${AppAccountManagerUtil.getUserIdCompat(account)}"
    }
    const val GROUP_ID = "groupId"

    /**
     * Reminders app notifications.
     */
    const val REMINDERS_ID = "remindersId"
    /**
     * The user id is appended with no separator, e.g. user 42 yields remindersId42, so each
     * account's channel stays distinct. Other channels must use the same function to build the
     * same id.
     */
    fun remindersId(account: AppAccount): String{
        return REMINDERS_ID + AppAccountManagerUtil.getUserIdCompat(account)
    }
    /**
     * App messages.
     */
    const val MESSAGES_ID = "messagesId"
    /**
     * Same per-account rule as remindersId.
     */
    fun messagesId(account: AppAccount): String{
        return MESSAGES_ID + AppAccountManagerUtil.getUserIdCompat(account)
    }
    /**
     * App notifications for new Quick Notes.
     */
    const val QUICK_NOTE_ID = "quickNoteId"
    fun quickNoteId(account: AppAccount): String{
        return QUICK_NOTE_ID + AppAccountManagerUtil.getUserIdCompat(account)
    }
    /**
     * Audio app notifications.
     */
    const val audioId = "audioId"
    /**
     * App notifications when an error occurred.
     */
    const val errorId = "errorId"
    /**
     * Miscellaneous app notifications.
     */
    const val miscId = "miscId"
    /**
     * Badge notifications.
     */
    const val XG_MESSAGE_BADGE_ID = "badge"
    /**
     * Collect app notifications.
     */
    const val collectId = "collectId"
}
