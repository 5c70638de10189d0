/*
 * Screen snapshot: whether creation is enabled, the created workspace, or an error.
 */
package com.evernote.ui.workspace.create

import com.evernote.model.WorkspaceModel

data class CreateWorkspaceState(
    val createEnabled: Boolean,
    val workspace: WorkspaceModel?,
    val error: Throwable?
)
