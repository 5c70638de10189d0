/*
 * Room row storing one optional string value under a key for a guid, tagged with a map type that
 * the declared converter persists.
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
 * The composite key allows one row per key for each guid.
 */
@Entity(tableName = "note_attribs_map_data", primaryKeys = ["guid", "key"])
@TypeConverters(NoteAttributesMapTypeConverter::class)
@Parcelize
data class NoteAttributesMapData(
    val guid: String,
    val key: String,
    val value: String? = null,
    @ColumnInfo(name = "map_type") val mapType: NoteAttributesMapType
) : Parcelable
