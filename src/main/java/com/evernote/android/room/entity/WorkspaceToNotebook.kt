/*
 * Room join table linking workspaces to notebooks, keyed by both guids so each workspace-notebook
 * pair fits in one row while either side can link to many.
 */
package com.evernote.android.room.entity

import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import kotlinx.android.parcel.Parcelize

@Entity(tableName = "workspaces_to_notebook",
        primaryKeys = ["workspace_guid", "notebook_guid"])
@Parcelize
data class WorkspaceToNotebook(@field:ColumnInfo(name = "workspace_guid")
                               val workspaceGuid: String,
                               @field:ColumnInfo(name = "notebook_guid")
                               val notebookGuid: String) : Parcelable
