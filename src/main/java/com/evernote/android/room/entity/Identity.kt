/*
 * Maps one row of the identities table, keyed by identity_id, and can be passed in a Parcel; any
 * field left out stays null, and the flags default to false.
 */
package com.evernote.android.room.entity

import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.PrimaryKey
import com.evernote.android.room.embedded.Contact
import kotlinx.android.parcel.Parcelize

/**
 * Contact is embedded, so its fields are stored as columns of this same table; when all of those
 * columns are null, Room reads contact back as null.
 */
@Entity(tableName = "identities")
@Parcelize
data class Identity(@ColumnInfo(name = "identity_id") @PrimaryKey val id: Int,
                    @Embedded val contact: Contact? = null,
                    @ColumnInfo(name = "user_id") val userId: Int? = null,
                    @ColumnInfo(name = "deactivated") val isDeactivated: Boolean = false,
                    @ColumnInfo(name = "same_business") val isSameBusiness: Boolean = false,
                    @ColumnInfo(name = "blocked_timestamp") val blockedTimestamp: Long? = null,
                    @ColumnInfo(name = "event_id") val eventId: Int? = null,
                    @ColumnInfo(name = "blocked") val isBlocked: Boolean = false) : Parcelable
