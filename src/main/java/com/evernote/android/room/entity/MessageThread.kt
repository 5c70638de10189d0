/*
 * Defines the Room table message_threads, one row per message thread keyed by message_thread_id,
 * and makes each row Parcelable so it can be passed in a Bundle or Intent. Every column other than
 * the key is nullable or has a default, so a thread can be built from its id alone.
 */
package com.evernote.android.room.entity

import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import kotlinx.android.parcel.Parcelize

/**
 * Room builds an index on original_outbound_thread_id, so lookups by that column need not scan
 * every row.
 */
@Parcelize
@Entity(tableName = "message_threads", indices = [(Index("original_outbound_thread_id"))])
data class MessageThread(
  @PrimaryKey @ColumnInfo(name = "message_thread_id") val id: Int,
  val snippet: String? = null,
  @ColumnInfo(name = "max_message_id") val maxMessageId: Int? = null,
  @ColumnInfo(name = "last_read_message_id") val lastReadMessageId: Int? = null,
  @ColumnInfo(name = "max_deleted_message_id") val maxDeletedMessageId: Int? = null,
  @ColumnInfo(name = "local_last_read_message_id") val localLastReadMessageId: Int? = null,
  @ColumnInfo(name = "local_max_deleted_message_id") val localMaxDeletedMessageId: Int? = null,
  val name: String? = null,
  @ColumnInfo(name = "group_thread") val isGroupThread: Boolean = false,
  @ColumnInfo(name = "event_id") val eventId: Int? = null,
  @ColumnInfo(name = "original_outbound_thread_id") val originalOutboundThreadId: Int? = null
) : Parcelable
