/*
 * Room stores each OutboundReshareRecipient as one row of outbound_reshare_recipients, tied to a
 * message thread by thread_id, and @Parcelize makes it Parcelable.
 */
package com.evernote.android.room.entity

import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.evernote.android.room.embedded.OutboundReshareRecipientContact
import kotlinx.android.parcel.Parcelize

/**
 * id is not generated and messageThreadId has no default, so callers supply both.
 */
@Entity(
    tableName = "outbound_reshare_recipients"
)
@Parcelize
data class OutboundReshareRecipient(
    @PrimaryKey
    val id: Int,

    @ColumnInfo(
        name = "thread_id"
    )
    val messageThreadId: Int,

    @Embedded
    val contact: OutboundReshareRecipientContact = OutboundReshareRecipientContact(),

    @ColumnInfo(
        name = "identity_id"
    )
    val identityId: Int? = null
) : Parcelable
