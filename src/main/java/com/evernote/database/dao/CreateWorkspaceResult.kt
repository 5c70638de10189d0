/*
 * Pairs a workspace model with its backing notebook model as one result value.
 */
package com.evernote.database.dao

import com.evernote.model.NotebookModel
import com.evernote.model.WorkspaceModel

data class CreateWorkspaceResult(
        val workspace: WorkspaceModel,
        val backingNotebook: NotebookModel
)
