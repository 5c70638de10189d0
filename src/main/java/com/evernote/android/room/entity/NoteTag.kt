/*
 * Room join row linking a note to a tag; it is also Parcelable, so it can be passed between
 * components.
 */
package com.evernote.android.room.entity

import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import kotlinx.android.parcel.Parcelize

/**
 * Indexes in both column orders serve lookups starting from either the note or the tag; the first
 * index repeats the primary key order.
 */
@Entity(
    tableName = "note_tag",
    primaryKeys = ["note_guid", "tag_guid"],
    indices = [Index(name = "index_note_tag", value = ["note_guid", "tag_guid"]),
        Index(name = "index_tag_note", value = ["tag_guid", "note_guid"])])
@Parcelize
data class NoteTag(
    @ColumnInfo(name = "note_guid") val noteGuid: String,
    @ColumnInfo(name = "tag_guid") val tagGuid: String
) : Parcelable
