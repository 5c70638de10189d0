/*
 * Defines a sealed set of values for the workspace detail screen: searches, opening items,
 * creating notes, notebooks and space links, refreshes, readiness, workspace changes and member
 * clicks. Being sealed, a when over it can be exhaustive without an else branch.
 */
package com.evernote.ui.workspace.detail

import com.evernote.database.dao.WorkspaceItem
import com.evernote.database.dao.WorkspaceItemOrder
import com.evernote.ui.avatar.Viewer
import com.evernote.ui.skittles.NoteType

sealed class WorkspaceDetailUiState {

    /**
     * Carries the entered text with its sort order; delaySearch is a flag passed along with them.
     */
    data class Search(
        val enteredText: CharSequence,
        val order: WorkspaceItemOrder,
        val delaySearch: Boolean
    ) : WorkspaceDetailUiState()

    data class OpenWorkspaceItem(val item: WorkspaceItem) : WorkspaceDetailUiState()

    data class NewNoteClick(val noteType: NoteType) : WorkspaceDetailUiState()

    /**
     * Cases without data are singleton objects, so they compare by identity.
     */
    object CreateNotebookClick : WorkspaceDetailUiState()

    data class CreateNotebook(val name: String, val makeOffline: Boolean) : WorkspaceDetailUiState()

    object ForceRefresh : WorkspaceDetailUiState()

    data class SkittleIsReady(val skittleIsReady: Boolean) : WorkspaceDetailUiState()

    data class WorkspaceChanged(val workspaceGuid: String) : WorkspaceDetailUiState()

    /**
     * The viewer may be null.
     */
    data class MemberClick(val viewer: Viewer?) : WorkspaceDetailUiState()

    object CreateSpaceWebLink : WorkspaceDetailUiState()

    object CreateSpaceNativeLink : WorkspaceDetailUiState()
}
