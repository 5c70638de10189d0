/*
 * Room entity for the duplicate_remote_notebooks table that stores one row per guid describing a
 * remote notebook linked to a local notebook_guid. Each row holds its own usn and the notebook's
 * usn, naming fields, restrictions and a remote source. It is Parcelable so rows can be passed
 * between Android components.
 */
package com.evernote.android.room.entity

import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.evernote.android.room.converter.NotebookRestrictionsConverter
import com.evernote.android.room.converter.RemoteSourceConverter
import com.evernote.android.room.types.sync.RemoteSource
import com.evernote.edam.type.NotebookRestrictions
import kotlinx.android.parcel.Parcelize

/**
 * The index on notebook_guid speeds up lookups by notebook, and since it is not unique, several
 * rows may point at the same notebook.
 */
@Entity(tableName = "duplicate_remote_notebooks",
        indices = [(Index(value = ["notebook_guid"]))])
/**
 * The converters turn the NotebookRestrictions object and the RemoteSource enum into columns,
 * since SQLite cannot store them directly.
 */
@TypeConverters(NotebookRestrictionsConverter::class,
        RemoteSourceConverter::class)
/**
 * Kotlin property names differ from some columns: name is share_name, globalId is share_key,
 * stackName is stack and restrictions is permissions.
 */
@Parcelize
data class DuplicateRemoteNotebook(
        @PrimaryKey
        val guid: String,
        val usn: Int = 0,
        @ColumnInfo(name = "share_name")
        val name: String? = null,
        @ColumnInfo(name = "share_key")
        val globalId: String? = null,
        @ColumnInfo(name = "stack")
        val stackName: String? = null,
        @ColumnInfo(name = "notebook_guid")
        val notebookGuid: String,
        @ColumnInfo(name = "permissions")
        val restrictions: NotebookRestrictions = NotebookRestrictions(),
        @ColumnInfo(name = "remote_source")
        val remoteSource: RemoteSource = RemoteSource.LINKED_NOTEBOOK,
        @ColumnInfo(name = "notebook_usn")
        val notebookUsn: Int = 0
) : Parcelable
