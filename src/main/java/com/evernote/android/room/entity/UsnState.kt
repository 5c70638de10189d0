package com.evernote.android.room.entity

import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.android.parcel.Parcelize

/**
 * Data model of USN state to be stored in local database
 */
@Parcelize
@Entity(tableName = "usn_state")
data class UsnState(
    @PrimaryKey(autoGenerate = true)
    val id: Int,

    val usn: Int? = 0,

    @ColumnInfo(name = "business_usn")
    val businessUsn: Int? = 0,

    @ColumnInfo(name = "msg_max_event_id")
    val messageMaxEventId: Int? = 0,

    @ColumnInfo(name = "initial_update_count")
    val initialUpdateCount: Int = 0,

    @ColumnInfo(name = "is_backfilling_business")
    val isBackfillingBusiness: Boolean = false
) : Parcelable
