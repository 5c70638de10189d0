package com.evernote.notifications

import android.content.Context
import com.evernote.client.AppAccount

/**
 * Creates and deletes [android.app.NotificationChannel]s.
 */
interface Channels {
    /**
     * Create the general channels that are not tied to a specific account.
     */
    fun registerGeneralChannels(context: Context)

    /**
     * Create the account-specific channels.
     */
    fun registerAccountChannels(context: Context, account: AppAccount)

    /**
     * Delete the account-specific channels.
     */
    fun unregisterAccountChannels(context: Context, account: AppAccount)
}
