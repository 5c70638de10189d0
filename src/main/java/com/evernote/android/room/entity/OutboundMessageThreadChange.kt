/*
 * Room stores each OutboundMessageThreadChange as one row of outbound_message_thread_changes, and
 * @Parcelize makes it Parcelable. Every column except id is nullable, so a row may leave any of
 * them empty. createdTimestamp is written to the sent_at column and has no default, so callers
 * must pass it, even as null.
 */
package com.evernote.android.room.entity

import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.evernote.android.room.converter.MessageThreadChangeTypeConverter
import com.evernote.edam.messagestore.MessageThreadChangeType
import kotlinx.android.parcel.Parcelize

/**
 * Unlike OutboundMessageThread, id is not autoGenerate, so the caller supplies each id.
 */
@Entity(
    tableName = "outbound_message_thread_changes"
)
/**
 * The converter lets Room persist changeType, which defaults to null.
 */
@TypeConverters(MessageThreadChangeTypeConverter::class)
@Parcelize
data class OutboundMessageThreadChange(
    @PrimaryKey
    val id: Int,

    @ColumnInfo(
        name = "change_type"
    )
    val changeType: MessageThreadChangeType? = null,

    @ColumnInfo(
        name = "destination_message_thread_id"
    )
    val destinationId: Int? = null,

    @ColumnInfo(
        name = "outbound_message_thread_id"
    )
    val outboundId: Int? = null,

    @ColumnInfo(
        name = "string_value"
    )
    val stringValue: String? = null,

    @ColumnInfo(
        name = "sent_at"
    )
    val createdTimestamp: Long?,

    @ColumnInfo(
        name = "event_id"
    )
    val eventId: Int? = null,

    @ColumnInfo(
        name = "identity_id"
    )
    val identityId: Int? = null
) : Parcelable
