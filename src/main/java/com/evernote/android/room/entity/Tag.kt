/*
 * Describes a Room tags table row with an optional parent guid, a usn and a dirty flag, and can be
 * parcelled between Android components.
 */
package com.evernote.android.room.entity

import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import kotlinx.android.parcel.Parcelize

/**
 * The unique index makes inserting a second tag with an existing name conflict, even when its guid
 * differs.
 */
@Entity(tableName = "tags_table", indices = [
    Index(name = "index_tags_table_unique_name", value = ["name"], unique = true)
])
@Parcelize
data class Tag(
    @PrimaryKey
    val guid: String,
    @ColumnInfo(name = "parent_guid")
    val parentGuid: String? = null,
    val name: String,
    val usn: Int = 0,
    @ColumnInfo(name = "dirty")
    val isDirty: Boolean = false
) : Parcelable
