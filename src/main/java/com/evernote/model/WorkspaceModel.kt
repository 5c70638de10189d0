/*
 * Holds one workspace's data as a mutable record and converts it two ways: into a ContentValues
 * row keyed by snake_case column names, and into a Workspace object. Nullable fields are written
 * only when non-null, so unset values leave their keys out entirely. The guid, usn and isDirty
 * values are written every time. Restriction objects pass through encoding helpers before they are
 * stored.
 */
package com.evernote.model

import android.content.ContentValues
import com.evernote.client.LinkedNotebookRestrictionsUtil
import com.evernote.client.WorkspaceRestrictionsUtil
import com.evernote.edam.space.Workspace
import com.evernote.edam.space.WorkspaceRestrictions
import com.evernote.edam.space.WorkspaceType
import com.evernote.edam.type.NotebookRestrictions

/**
 * Only guid, usn and isDirty must be given at construction; every other field defaults to null.
 */
data class WorkspaceModel(
    var guid: String,
    var contactId: Int? = null,
    var name: String? = null,
    var backingNotebookGuid: String? = null,
    var serviceCreated: Long? = null,
    var serviceUpdated: Long? = null,
    var userId: Int? = null,
    var usn: Int,
    var sharingUpdateCounter: Int? = null,
    var workspaceRestrictions: WorkspaceRestrictions? = null,
    var notebookRestrictions: NotebookRestrictions? = null,
    var workspaceUpdateCount: Int? = null,
    var needsCatchUp: Boolean? = null,
    var isDirty: Boolean,
    var descriptionText: String? = null,
    var workspaceType: WorkspaceType? = null
) {

    /**
     * The set of keys depends on which fields are non-null. For example, a model with only guid,
     * usn 5 and isDirty false yields exactly three entries.
     */
    fun toContentValues(): ContentValues {
        val contentValues = ContentValues()
        contentValues.put("guid", guid)
        contactId?.let {
            contentValues.put("contact_id", it)
        }
        name?.let {
            contentValues.put("name", it)
        }
        backingNotebookGuid?.let {
            contentValues.put("backing_notebook_guid", it)
        }
        serviceCreated?.let {
            contentValues.put("service_created", it)
        }
        serviceUpdated?.let {
            contentValues.put("service_updated", it)
        }
        userId?.let {
            contentValues.put("user_id", it)
        }
        contentValues.put("usn", usn)
        sharingUpdateCounter?.let {
            contentValues.put("sharing_update_counter", it)
        }
        workspaceRestrictions?.let {
            // Both restriction objects go through util encoders because ContentValues accepts only
            // simple values.
            contentValues.put("workspace_restrictions", WorkspaceRestrictionsUtil.getDbValue(it))
        }
        notebookRestrictions?.let {
            contentValues.put("notebook_restrictions", LinkedNotebookRestrictionsUtil.getNotebookRestrictionsDBValue(it))
        }
        workspaceUpdateCount?.let {
            contentValues.put("workspace_update_count", it)
        }
        needsCatchUp?.let {
            contentValues.put("needs_catch_up", it)
        }
        descriptionText?.let {
            contentValues.put("description_text", it)
        }
        workspaceType?.let {
            // The workspace type is stored by its value property rather than by its enum name.
            contentValues.put("workspace_type", it.value)
        }
        contentValues.put("is_dirty", isDirty)

        return contentValues
    }

    /**
     * Only guid, name, descriptionText and workspaceType are copied. Null model fields leave the
     * new Workspace's own defaults unchanged.
     */
    fun toWorkspace(): Workspace =
        Workspace().apply {
            this.guid = this@WorkspaceModel.guid
            this@WorkspaceModel.name?.let {
                this.name = it
            }
            this@WorkspaceModel.descriptionText?.let {
                this.descriptionText = it
            }
            this@WorkspaceModel.workspaceType?.let {
                this.workspaceType = it
            }
        }
}
