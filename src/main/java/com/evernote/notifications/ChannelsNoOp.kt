package com.evernote.notifications

import android.content.Context
import com.evernote.client.AppAccount

/**
 * Provide a no-op implementation for older devices that don't need or use notification channels.
 */
object ChannelsNoOp : Channels {
    /**
     * Before Android O there are no channels, so every method is empty.
     */
    override fun registerGeneralChannels(context: Context) { }
    override fun registerAccountChannels(context: Context, account: AppAccount) { }
    override fun unregisterAccountChannels(context: Context, account: AppAccount) { }
}
