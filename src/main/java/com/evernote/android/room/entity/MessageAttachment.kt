/*
 * Describes a Room row for the message_attachments table, also Parcelable, tied to a message by
 * its message id and thread id columns. The type field and the two Uri fields are stored through
 * the named converters.
 */
package com.evernote.android.room.entity

import android.net.Uri
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.evernote.android.room.converter.MessageAttachmentTypeConverter
import com.evernote.android.room.converter.UriConverter
import com.evernote.edam.messagestore.MessageAttachmentType
import kotlinx.android.parcel.Parcelize

/**
 * Room applies these converters to fields it cannot store directly, here the attachment type and
 * the Uri fields.
 */
@Parcelize
@TypeConverters(MessageAttachmentTypeConverter::class, UriConverter::class)
@Entity(
    tableName = "message_attachments",
    indices = [Index(value = ["message_id", "message_thread_id"])]
)
/**
 * The index over message_id and message_thread_id is not unique, so one message can have several
 * attachments; the key is id alone, so unlike Message the thread id takes no part in identity.
 */
data class MessageAttachment(
    @PrimaryKey
    val id: Int,
    val guid: String?,
    @ColumnInfo(name = "message_id")
    val messageId: Int,
    @ColumnInfo(name = "message_thread_id")
    val messageThreadId: Int,
    @ColumnInfo(name = "ordering")
    val order: Int,
    @ColumnInfo(name = "shard_id")
    val shardId: String? = null,
    val type: MessageAttachmentType,
    val title: String? = null,
    @ColumnInfo(name = "user_id")
    val userId: Int,
    @ColumnInfo(name = "note_store_url")
    val noteStoreUrl: Uri? = null,
    @ColumnInfo(name = "web_prefix_url")
    val webPrefixUrl: Uri? = null,
    val snippet: String? = null
) : Parcelable
