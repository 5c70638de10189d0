/*
 * Stores one keyed attribute value of a note in a linked notebook as a Room row that can be passed
 * in a Parcel.
 */
package com.evernote.android.room.entity

import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.TypeConverters
import com.evernote.android.room.converter.NoteAttributesMapTypeConverter
import com.evernote.android.room.types.note.NoteAttributesMapType
import kotlinx.android.parcel.Parcelize

/**
 * The composite key allows only one row for each guid, key and linked notebook guid, though the
 * same guid and key may repeat under another linked notebook.
 */
@Entity(tableName = "linked_note_attribs_map_data",
        primaryKeys = ["guid", "key", "linked_notebook_guid"])
/**
 * Room reads and writes mapType in the map_type column through this converter.
 */
@TypeConverters(NoteAttributesMapTypeConverter::class)
@Parcelize
data class LinkedNoteAttributesMapData(val guid: String,
                                       val key: String,
                                       val value: String? = null,
                                       @ColumnInfo(name = "map_type") val mapType: NoteAttributesMapType,
                                       @ColumnInfo(name = "linked_notebook_guid") val linkedNotebookGuid: String): Parcelable
