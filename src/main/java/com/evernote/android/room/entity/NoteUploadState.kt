/*
 * Room row flagging, per note guid, whether the note was edited during upload; the flag defaults
 * to false, and the guid primary key allows one row per note.
 */
package com.evernote.android.room.entity

import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import kotlinx.android.parcel.Parcelize

@Entity(tableName = "note_upload_state")
@Parcelize
data class NoteUploadState(
    @PrimaryKey
    @ColumnInfo(name = "note_guid") val noteGuid: String,
    @ColumnInfo(name = "edited_during_upload") val isEditedDuringUpload: Boolean = false
) : Parcelable
