/*
 * Room table row and Parcelable value for one past search query, with an optional last-update time
 * and linked notebook guid.
 */
package com.evernote.android.room.entity

import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import kotlinx.android.parcel.Parcelize

/**
 * The unique index covers query alone, so two rows cannot hold the same text even when their
 * linked notebook guids differ.
 */
@Entity(
    tableName = "linked_search_history",
    indices = [Index(value = ["query"], unique = true)]
)
/**
 * With autoGenerate, an id of 0 lets Room assign the next rowid on insert.
 */
@Parcelize
data class LinkedSearchHistory(
    @ColumnInfo(name = "_id")
    @PrimaryKey(autoGenerate = true)
    val id: Int,
    val query: String,
    @ColumnInfo(name = "updated")
    val updatedTimestamp: Long? = null,
    @ColumnInfo(name = "linked_notebook_guid")
    val linkedNotebookGuid: String? = null
) : Parcelable
