/*
 * Stores one Room row linking a tag to a note within a linked notebook, and is Parcelable so rows
 * can be written to a Parcel.
 */
package com.evernote.android.room.entity

import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import kotlinx.android.parcel.Parcelize

@Parcelize
@Entity(
    tableName = "linked_note_tag",
    primaryKeys = ["linked_notebook_guid", "note_guid", "tag_guid"],
    indices = [
        Index(name = "index_linked_note_tag", value = ["note_guid", "tag_guid"]),
        Index(name = "index_linked_tag_note", value = ["tag_guid", "note_guid"])
    ]
)
data class LinkedNoteTag(
    @ColumnInfo(name = "note_guid")
    val noteGuid: String,
    @ColumnInfo(name = "tag_guid")
    val tagGuid: String,
    @ColumnInfo(name = "linked_notebook_guid")
    val linkedNotebookGuid: String
) : Parcelable
