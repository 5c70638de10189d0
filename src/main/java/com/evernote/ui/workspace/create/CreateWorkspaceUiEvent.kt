/*
 * Closed set of view actions that the presenter filters by type: title text, description text, the
 * directory toggle, and a create tap.
 */
package com.evernote.ui.workspace.create

sealed class CreateWorkspaceUiEvent {
    data class TitleChanged(val title: String) : CreateWorkspaceUiEvent()
    data class DescriptionChanged(val description: String) : CreateWorkspaceUiEvent()
    data class AddToSpaceDirectory(val addToSpaceDirectory: Boolean) : CreateWorkspaceUiEvent()
    object CreateWorkspace : CreateWorkspaceUiEvent()
}
