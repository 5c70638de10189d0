/*
 * Defines a Room row for the messages table that can also be passed between Android components as
 * a Parcel; each row is identified by its message id and thread id together.
 */
package com.evernote.android.room.entity

import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import kotlinx.android.parcel.Parcelize

/**
 * The key is composite, so one message id may repeat across threads; when received_at is omitted
 * it takes the clock time at object creation, not at insert, and eventId must always be passed,
 * even as null.
 */
@Parcelize
@Entity(tableName = "messages", primaryKeys = ["message_id", "message_thread_id"])
data class Message(
    @ColumnInfo(name = "message_id")
    val id: Int,
    @ColumnInfo(name = "message_thread_id")
    val messageThreadId: Int,
    @ColumnInfo(name = "sender_id")
    val senderId: Int,
    @ColumnInfo(name = "sent_at")
    val sentAtTimestamp: Long,
    @ColumnInfo(name = "message_body")
    val body: String? = null,
    @ColumnInfo(name = "received_at")
    val receivedAtTimestamp: Long? = System.currentTimeMillis(),
    @ColumnInfo(name = "reshare_message")
    val isReshareMessage: Boolean = false,
    @ColumnInfo(name = "event_id")
    val eventId: Int?
) : Parcelable
