/*
 * Builds WorkspaceModel values from four sources: a database cursor row, a service Workspace, a
 * GetWorkspaceResponse, or a fresh local workspace. The cursor path reads each column by name and
 * decodes the two restriction columns from stored integers through the restriction util classes.
 * The two service paths copy fields straight across and set isDirty to false. fromWorkspace passes
 * no restrictions, while fromWorkspaceResponse takes them from the response. newWorkspace is the
 * only path that sets isDirty to true, and it starts usn at 0.
 */
package com.evernote.model

import android.database.Cursor

import com.evernote.Evernote
import com.evernote.client.LinkedNotebookRestrictionsUtil
import com.evernote.client.WorkspaceRestrictionsUtil
import com.evernote.edam.space.GetWorkspaceResponse
import com.evernote.edam.space.Workspace
import com.evernote.edam.space.WorkspaceRestrictions
import com.evernote.edam.space.WorkspaceType
import com.evernote.edam.type.NotebookRestrictions

object WorkspaceModelFactory {

    /**
     * The cursor must already sit on a row, and every named column must be in its projection,
     * because Cursor.getColumnIndex gives -1 for a missing name. Indexes are looked up again on
     * each call rather than cached.
     */
    fun fromCursor(c: Cursor): WorkspaceModel {
        val guid = c.getString(c.getColumnIndex("guid"))
        val contactId = c.getInt(c.getColumnIndex("contact_id"))
        val name = c.getString(c.getColumnIndex("name"))
        val backingNotebookGuid = c.getString(c.getColumnIndex("backing_notebook_guid"))
        val serviceCreated = c.getLong(c.getColumnIndex("service_created"))
        val serviceUpdated = c.getLong(c.getColumnIndex("service_updated"))
        val userId = c.getInt(c.getColumnIndex("user_id"))
        val updateSequenceNum = c.getInt(c.getColumnIndex("usn"))
        val sharingUpdateCounter = c.getInt(c.getColumnIndex("sharing_update_counter"))
        // Restrictions are stored as a single integer column each, and the util classes turn that
        // integer back into the restriction objects.
        val workspaceRestrictions =
            WorkspaceRestrictionsUtil.getWorkspaceRestrictions(
                c.getInt(c.getColumnIndex("workspace_restrictions"))
            )
        val notebookRestrictions =
            LinkedNotebookRestrictionsUtil.getNotebookRestrictions(
                c.getInt(c.getColumnIndex("notebook_restrictions"))
            )
        // Only a stored value of exactly 1 counts as dirty, so 0 or any other number yields false.
        val isDirty = c.getInt(c.getColumnIndex("is_dirty")) == 1
        val descriptionText = c.getString(c.getColumnIndex("description_text"))
        // The type is stored as its integer value and mapped back to the enum through findByValue.
        val workspaceType = WorkspaceType.findByValue(c.getInt(c.getColumnIndex("workspace_type")))
        return WorkspaceModel(
            guid = guid,
            contactId = contactId,
            name = name,
            backingNotebookGuid = backingNotebookGuid,
            serviceCreated = serviceCreated,
            serviceUpdated = serviceUpdated,
            userId = userId,
            usn = updateSequenceNum,
            sharingUpdateCounter = sharingUpdateCounter,
            workspaceRestrictions = workspaceRestrictions,
            notebookRestrictions = notebookRestrictions,
            isDirty = isDirty,
            descriptionText = descriptionText,
            workspaceType = workspaceType
        )
    }

    /**
     * No workspace or notebook restrictions are passed here, so the model gets whatever
     * WorkspaceModel supplies for them. isDirty is false because the model holds the Workspace's
     * fields unchanged.
     */
    fun fromWorkspace(w: Workspace): WorkspaceModel {
        return WorkspaceModel(
            guid = w.guid,
            contactId = w.contactId,
            name = w.name,
            backingNotebookGuid = w.backingNotebookGuid,
            serviceCreated = w.serviceCreated,
            serviceUpdated = w.serviceUpdated,
            userId = w.userId,
            usn = w.updateSequenceNum,
            sharingUpdateCounter = w.sharingUpdateCounter,
            isDirty = false,
            descriptionText = w.descriptionText,
            workspaceType = w.workspaceType
        )
    }

    /**
     * The field mapping is the same as fromWorkspace, except that restrictions come from the
     * response, which carries them beside the workspace.
     */
    fun fromWorkspaceResponse(response: GetWorkspaceResponse): WorkspaceModel {
        val workspace = response.workspace
        return WorkspaceModel(
            guid = workspace.guid,
            contactId = workspace.contactId,
            name = workspace.name,
            backingNotebookGuid = workspace.backingNotebookGuid,
            serviceCreated = workspace.serviceCreated,
            serviceUpdated = workspace.serviceUpdated,
            userId = workspace.userId,
            usn = workspace.updateSequenceNum,
            sharingUpdateCounter = workspace.sharingUpdateCounter,
            workspaceRestrictions = response.workspaceRestrictions,
            notebookRestrictions = response.notebookRestrictions,
            descriptionText = workspace.descriptionText,
            workspaceType = workspace.workspaceType,
            isDirty = false,
        )
    }

    /**
     * This is a member extension of the object, so callers need WorkspaceModelFactory in scope or
     * an import of toModel to use it.
     */
    fun Workspace.toModel() = fromWorkspace(this)

    /**
     * Return a new [WorkspaceModel] with the given [name] and [description] and a newly generated guid.
     * The WorkspaceModel is marked as isDirty.
     *
     * Note: This does not set [Workspace.backingNotebookGuid].
     */
    fun newWorkspace(name: String, description: String, type: WorkspaceType): WorkspaceModel {
        // usn 0 and empty restriction objects mark a workspace the service has not seen yet.
        // contactId, userId and the service timestamps are left to WorkspaceModel's own values.
        return WorkspaceModel(
            guid = Evernote.generateGuid(),
            name = name,
            usn = 0,
            workspaceRestrictions = WorkspaceRestrictions(),
            notebookRestrictions = NotebookRestrictions(),
            isDirty = true,
            descriptionText = description,
            workspaceType = type,
        )
    }
}
