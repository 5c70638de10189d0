/*
 * Describes a Room table row that links a local id to a user id with an optional name and email,
 * and can be parcelled between Android components.
 */
package com.evernote.android.room.entity

import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import kotlinx.android.parcel.Parcelize

@Entity(tableName = "user_info", indices = [
    Index(name = "index_user_info_user_id", value = ["user_id"])
])
/**
 * With autoGenerate, Room treats an id of 0 as unset and assigns one on insert.
 */
@Parcelize
data class UserInfo(
    @PrimaryKey(autoGenerate = true)
    val id: Int,
    @ColumnInfo(name = "user_id")
    val userId: Long,
    val name: String?,
    val email: String?
): Parcelable
