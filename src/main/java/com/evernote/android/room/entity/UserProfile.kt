package com.evernote.android.room.entity

import android.net.Uri
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.evernote.android.room.converter.UriConverter
import kotlinx.android.parcel.Parcelize

/**
 * Data model of user information to be stored in local database
 */
@Parcelize
@Entity(tableName = "user_profile")
@TypeConverters(UriConverter::class)
data class UserProfile(
    @PrimaryKey
    @ColumnInfo(name = "user_id")
    val userId: Int,

    val name: String? = null,

    val email: String? = null,

    val username: String? = null,

    @ColumnInfo(name = "time_joined")
    val joinedAtTimestamp: Long? = null,

    @ColumnInfo(name = "photo_last_updated")
    val photoLastUpdatedAtTimestamp: Long? = null,

    @ColumnInfo(name = "photo_url")
    val photoUri: Uri? = null,

    @ColumnInfo(name = "same_business")
    val isSameBusiness: Boolean = false
) : Parcelable
