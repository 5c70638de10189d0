/*
 * Describes one row of the Room table "workspaces" that can also be passed between Android
 * components as a Parcelable. The guid is the primary key. Room stores the two restriction objects
 * and the workspace type through the three listed converters. Unset counters default to 0 and
 * flags to false, restrictions default to freshly constructed objects, and the type defaults to
 * INVITE_ONLY.
 */
package com.evernote.android.room.entity

import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.evernote.android.room.converter.NotebookRestrictionsConverter
import com.evernote.android.room.converter.WorkspaceRestrictionsConverter
import com.evernote.android.room.converter.WorkspaceTypeConverter
import com.evernote.edam.space.WorkspaceRestrictions
import com.evernote.edam.space.WorkspaceType
import com.evernote.edam.type.NotebookRestrictions
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize builds the parcel code from the constructor properties, and Room builds the table
 * columns from the same properties. Adding or renaming a property therefore changes both the
 * parcel layout and the table schema.
 */
@Parcelize
@Entity(tableName = "workspaces")
@TypeConverters(
  NotebookRestrictionsConverter::class,
  WorkspaceRestrictionsConverter::class,
  WorkspaceTypeConverter::class
)
/**
 * Callers must always pass guid, contactId, name, backingNotebookGuid and userId, because these
 * have no defaults. Properties without a ColumnInfo name, such as guid, name and usn, use the
 * property name as their column name.
 */
data class Workspace(
  @PrimaryKey
  val guid: String,
  @ColumnInfo(name = "contact_id")
  val contactId: Int?,
  val name: String?,
  @ColumnInfo(name = "backing_notebook_guid")
  val backingNotebookGuid: String,
  @ColumnInfo(name = "service_created")
  val serviceCreatedTimestamp: Long? = null,
  @ColumnInfo(name = "service_updated")
  val serviceUpdatedTimestamp: Long? = null,
  @ColumnInfo(name = "user_id")
  val userId: Int?,
  val usn: Int = 0,
  @ColumnInfo(name = "sharing_update_counter")
  val sharingUpdateCounter: Int = 0,
  @ColumnInfo(name = "workspace_restrictions")
  val workspaceRestrictions: WorkspaceRestrictions = WorkspaceRestrictions(),
  @ColumnInfo(name = "notebook_restrictions")
  val notebookRestrictions: NotebookRestrictions = NotebookRestrictions(),
  @ColumnInfo(name = "workspace_update_count")
  val workspaceUpdateCount: Int = 0,
  @ColumnInfo(name = "needs_catch_up")
  val needsCatchUp: Boolean = false,
  @ColumnInfo(name = "is_dirty")
  val isDirty: Boolean = false,
  @ColumnInfo(name = "description_text")
  val descriptionText: String? = null,
  @ColumnInfo(name = "workspace_type")
  val workspaceType: WorkspaceType = WorkspaceType.INVITE_ONLY
) : Parcelable
