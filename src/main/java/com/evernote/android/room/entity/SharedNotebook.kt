/*
 * Maps a shared_nb row keyed by the pair of notebook_guid and user_row_id, so each notebook can
 * list many user rows, each at most once.
 */
package com.evernote.android.room.entity

import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.Index
import kotlinx.android.parcel.Parcelize

/**
 * Entity representing shared notebook data.
 */
@Entity(
        tableName = "shared_nb",
        primaryKeys = ["notebook_guid", "user_row_id"],
        indices = [Index("notebook_guid", name = "index_shared_notebooks_notebook_guid")]
)
/**
 * The generated Parcelable code carries both key fields.
 */
@Parcelize
data class SharedNotebook(

        @ColumnInfo(name = "notebook_guid")
        val notebookGuid: String,

        @ColumnInfo(name = "user_row_id")
        val userRowId: String
) : Parcelable
