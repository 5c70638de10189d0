/*
 * Immutable snapshot of the workspace management screen: the workspace being edited, whether
 * saving is enabled, and nullable command, new-workspace and error values.
 */
package com.evernote.ui.workspace.manage

import com.evernote.database.dao.WorkspaceDataObject
import com.evernote.model.WorkspaceModel

data class ManageWorkspaceState(
    val savedEnabled: Boolean,
    val workspace: WorkspaceDataObject,
    val command: Command?,
    val newWorkspace: WorkspaceModel?,
    val error: Throwable?) {
    sealed class Command {
        data class ShowLeaveWorkspaceScreen(val workspaceGuid: String) : Command()
    }
}
