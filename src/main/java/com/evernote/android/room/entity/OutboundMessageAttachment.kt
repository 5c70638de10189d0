/*
 * Describes one row of the outbound_message_attachments table, tied to its message by
 * outbound_message_id and placed within it by the ordering column.
 */
package com.evernote.android.room.entity

import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.evernote.android.room.converter.MessageAttachmentTypeConverter
import com.evernote.edam.messagestore.MessageAttachmentType
import kotlinx.android.parcel.Parcelize

/**
 * With autoGenerate, Room assigns a fresh id when the row is inserted with id 0. The type column
 * is stored through MessageAttachmentTypeConverter, and every optional field defaults to null.
 */
@Parcelize
@Entity(tableName = "outbound_message_attachments")
@TypeConverters(MessageAttachmentTypeConverter::class)
data class OutboundMessageAttachment(
    @PrimaryKey(autoGenerate = true) val id: Int,
    val guid: String? = null,
    @ColumnInfo(name = "outbound_message_id") val outboundMessageId: Int,
    @ColumnInfo(name = "ordering") val order: Int,
    @ColumnInfo(name = "shard_id") val shardId: String? = null,
    val type: MessageAttachmentType,
    val title: String? = null,
    val snippet: String? = null,
    val privilege: Int? = null,
    @ColumnInfo(name = "user_id") val userId: Int? = null
) : Parcelable
