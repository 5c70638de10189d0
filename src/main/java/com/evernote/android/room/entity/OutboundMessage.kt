/*
 * Describes one row of the outbound_messages table as an immutable Room entity that Android
 * components can also pass as a Parcelable. Room stores fail_type through
 * OutboundMessageFailTypeConverter and the other columns directly, and createdTimestamp is written
 * to the sent_at column.
 */
package com.evernote.android.room.entity

import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.evernote.android.room.converter.OutboundMessageFailTypeConverter
import com.evernote.android.room.types.messaging.OutboundMessageFailType
import kotlinx.android.parcel.Parcelize

@Parcelize
@Entity(tableName = "outbound_messages")
@TypeConverters(OutboundMessageFailTypeConverter::class)
data class OutboundMessage(
        @PrimaryKey val id: Int,
        @ColumnInfo(name = "destination_message_thread_id") val destinationMessageThreadId: Int?,
        @ColumnInfo(name = "outbound_message_thread_id") val outboundMessageThreadId: Int?,
        @ColumnInfo(name = "sent_at") val createdTimestamp: Long,
        @ColumnInfo(name = "message_body") val messageBody: String?,
        @ColumnInfo(name = "send_attempt_count") val sendAttemptCount: Int = 0,
        @ColumnInfo(name = "last_send_attempt") val lastSendAttemptTimestamp: Long,
        @ColumnInfo(name = "event_id") val eventId: Int?,
        @ColumnInfo(name = "fail_type") val failType: OutboundMessageFailType = OutboundMessageFailType.NONE,
        @ColumnInfo(name = "reshare_message") val isReshareMessage: Boolean = false
) : Parcelable
