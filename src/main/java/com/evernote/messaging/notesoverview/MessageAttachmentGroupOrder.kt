/*
 * Parcelable sort setting that pairs an order type with a reverse flag; DEFAULT orders by date
 * shared, not reversed, and defaultValue exposes it to Java as a static method.
 */
package com.evernote.messaging.notesoverview

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

@Parcelize
data class MessageAttachmentGroupOrder(
        val orderType: MessageAttachmentGroup.OrderType,
        val reverse: Boolean): Parcelable {

    companion object {
        @JvmField
        val DEFAULT = MessageAttachmentGroupOrder(MessageAttachmentGroup.OrderType.DATE_SHARED, false)

        @JvmStatic
        @JvmName("defaultValue")
        fun defaultValue(): MessageAttachmentGroupOrder = DEFAULT
    }
}
