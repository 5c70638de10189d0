/*
 * Room stores each OutboundMessageThread as one row of outbound_message_threads, and @Parcelize
 * generates Parcelable code for its three constructor properties.
 */
package com.evernote.android.room.entity

import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.evernote.android.room.converter.OutboundMessageThreadFailTypeConverter
import com.evernote.android.room.types.messaging.OutboundMessageThreadFailType
import kotlinx.android.parcel.Parcelize

/**
 * Because id is autoGenerate, inserting a row with id 0 lets SQLite assign the next rowid.
 */
@Entity(
    tableName = "outbound_message_threads"
)
/**
 * The converter lets Room persist failType; new instances default to NONE and to not being a group
 * thread.
 */
@TypeConverters(OutboundMessageThreadFailTypeConverter::class)
@Parcelize
data class OutboundMessageThread(
    @PrimaryKey(autoGenerate = true)
    val id: Int,

    @ColumnInfo(
        name = "group_thread"
    )
    val isGroupThread: Boolean = false,

    @ColumnInfo(
        name = "fail_type"
    )
    val failType: OutboundMessageThreadFailType = OutboundMessageThreadFailType.NONE
) : Parcelable
