/*
 * Defines the Room row stored in the "resources" table, keyed by guid and tied to a note through
 * note_guid, which is indexed so queries by note need not scan the whole table. Type converters
 * turn the File, Uri and RecognitionType fields into column values, and the embedded Geolocation
 * puts its fields into this same table as extra columns.
 */
package com.evernote.android.room.entity

import android.net.Uri
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.evernote.android.room.converter.FileConverter
import com.evernote.android.room.converter.RecognitionTypeConverter
import com.evernote.android.room.converter.UriConverter
import com.evernote.android.room.embedded.Geolocation
import com.evernote.android.room.types.note.RecognitionType
import java.io.File
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the Parcelable code from the constructor properties, so adding or reordering
 * a property also changes what is written to and read from a parcel.
 */
@Parcelize
@Entity(
        tableName = "resources",
        indices = [
            Index("note_guid", name = "index_resources_note_guid")
        ]
)
/**
 * Room cannot store File, Uri or RecognitionType fields without these converters and fails the
 * build, so any new field of such a type relies on them.
 */
@TypeConverters(FileConverter::class, RecognitionTypeConverter::class, UriConverter::class)
data class Resource(
        @PrimaryKey val guid: String,
        @ColumnInfo(name = "note_guid") val noteGuid: String,
        @ColumnInfo(name = "resource_file") val resourceFile: File? = null,
        val mime: String? = null,
        val width: Int? = 0,
        val height: Int? = 0,
        val usn: Int = 0,

        val hash: String,
        @ColumnInfo(name = "cached") val isCached: Boolean = false,
        val length: Int = 0,
        @ColumnInfo(name = "dirty") val isDirty: Boolean = false,
        @ColumnInfo(name = "has_recognition") val recognitionType: RecognitionType = RecognitionType.NONE,
        @ColumnInfo(name = "source_url") val sourceUrl: Uri? = null,

        val timestamp: Long? = 0L,
        @Embedded val location: Geolocation? = null,
        @ColumnInfo(name = "camera_make") val cameraMake: String? = null,
        @ColumnInfo(name = "camera_model") val cameraModel: String? = null,
        val filename: String? = null,
        @ColumnInfo(name = "attachment") val isAttachment: Boolean = false,

        @ColumnInfo(name = "reco_cached") val isRecognitionCached: Boolean = false,
        @ColumnInfo(name = "ink_signature") val inkSignature: String? = null
) : Parcelable
