/*
 * Defines the Room table message_thread_changes, one row per change recorded against a message
 * thread, with rows made Parcelable for passing between Android components.
 */
package com.evernote.android.room.entity

import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.TypeConverters
import com.evernote.android.room.converter.MessageThreadChangeTypeConverter
import com.evernote.edam.messagestore.MessageThreadChangeType
import kotlinx.android.parcel.Parcelize

/**
 * Room reads and writes changeType through MessageThreadChangeTypeConverter.
 */
@Parcelize
@TypeConverters(MessageThreadChangeTypeConverter::class)
@Entity(
  tableName = "message_thread_changes",
  primaryKeys = ["id", "message_thread_id"]
)
/**
 * The key is the pair (id, message_thread_id), so the same id may repeat across threads but not
 * within one thread. changedByUserId, changedAtTimestamp and eventId have no defaults and must be
 * passed, even as null.
 */
data class MessageThreadChange(
  val id: Int,
  @ColumnInfo(name = "change_type") val changeType: MessageThreadChangeType? = null,
  @ColumnInfo(name = "message_thread_id") val threadId: Int,
  @ColumnInfo(name = "changed_by_user_id") val changedByUserId: Int?,
  @ColumnInfo(name = "changed_at") val changedAtTimestamp: Long?,
  @ColumnInfo(name = "event_id") val eventId: Int?,
  @ColumnInfo(name = "string_value") val stringValue: String? = null,
  @ColumnInfo(name = "identity_id") val identityId: Int? = null
) : Parcelable
