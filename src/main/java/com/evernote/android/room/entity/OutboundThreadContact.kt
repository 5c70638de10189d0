/*
 * Stores one recipient contact of an outbound thread as a Room table row that is also Parcelable,
 * so the same object can be saved to the database and passed between Android components.
 */
package com.evernote.android.room.entity

import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.evernote.android.room.converter.OutboundThreadContactFailTypeConverter
import com.evernote.android.room.embedded.OutboundReshareRecipientContact
import com.evernote.android.room.types.messaging.OutboundThreadContactFailType
import kotlinx.android.parcel.Parcelize

/**
 * The embedded contact's fields become columns of this same table, and failType is stored through
 * the listed converter. Rows built without those arguments get a default-constructed contact and
 * NONE. The id is supplied by the caller, not generated.
 */
@Entity(tableName = "outbound_thread_contacts")
@TypeConverters(OutboundThreadContactFailTypeConverter::class)
@Parcelize
data class OutboundThreadContact(
    @PrimaryKey
    val id: Int,
    @ColumnInfo(name = "outbound_thread_id")
    val threadId: Int,
    @Embedded
    val contact: OutboundReshareRecipientContact = OutboundReshareRecipientContact(),
    @ColumnInfo(name = "fail_type")
    val failType: OutboundThreadContactFailType = OutboundThreadContactFailType.NONE
) : Parcelable
