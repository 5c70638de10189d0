/*
 * Describes one row of the linked_resources table: an attachment belonging to a note, with its
 * file, size, hash, sync state, recognition and capture details. Room stores and reads it, and
 * Parcelize lets the same instance be passed as a Parcelable. The converters listed on the class
 * turn the File, Uri and RecognitionType fields into column values. The fields of the embedded
 * Geolocation become extra columns of this table. Room leaves location null when all of those
 * columns are null.
 */
package com.evernote.android.room.entity

import android.net.Uri
import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Embedded
import androidx.room.Entity
import androidx.room.Index
import androidx.room.TypeConverters
import com.evernote.android.room.converter.FileConverter
import com.evernote.android.room.converter.RecognitionTypeConverter
import com.evernote.android.room.converter.UriConverter
import com.evernote.android.room.embedded.Geolocation
import com.evernote.android.room.types.note.RecognitionType
import java.io.File
import kotlinx.android.parcel.Parcelize

/**
 * The primary key is the pair (linked_notebook_guid, guid), so one guid can appear once per linked
 * notebook rather than once in the whole table. The note_guid index serves lookups by note.
 * recognitionType is written to the has_recognition column and defaults to NONE.
 */
@Entity(tableName = "linked_resources", primaryKeys = ["linked_notebook_guid", "guid"], indices = [Index(value = ["note_guid"])])
@TypeConverters(FileConverter::class, RecognitionTypeConverter::class, UriConverter::class)
@Parcelize
data class LinkedResource(val guid: String,
                          @ColumnInfo(name = "note_guid")
                          val noteGuid: String,
                          @ColumnInfo(name = "resource_file")
                          val resourceFile: File? = null,
                          val mime: String,
                          val width: Int? = 0,
                          val height: Int? = 0,
                          val usn: Int? = 0,
                          val hash: String,
                          @ColumnInfo(name = "cached")
                          val isCached: Boolean = false,
                          val length: Int = 0,
                          @ColumnInfo(name = "dirty")
                          val isDirty: Boolean = false,
                          @ColumnInfo(name = "has_recognition")
                          val recognitionType: RecognitionType = RecognitionType.NONE,
                          @ColumnInfo(name = "source_url")
                          val sourceUrl: Uri? = null,
                          val timestamp: Long? = null,
                          @Embedded
                          val location: Geolocation? = null,
                          @ColumnInfo(name = "camera_make")
                          val cameraMake: String? = null,
                          @ColumnInfo(name = "camera_model")
                          val cameraModel: String? = null,
                          val filename: String? = null,
                          @ColumnInfo(name = "attachment")
                          val isAttachment: Boolean = false,
                          @ColumnInfo(name = "linked_notebook_guid")
                          val linkedNotebookGuid: String,
                          @ColumnInfo(name = "reco_cached")
                          val isRecognitionCached: Boolean = false,
                          @ColumnInfo(name = "ink_signature")
                          val inkSignature: String? = null) : Parcelable
