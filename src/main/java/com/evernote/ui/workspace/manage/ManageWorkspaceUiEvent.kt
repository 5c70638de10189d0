/*
 * User actions on the workspace management screen; edit events carry the new value, while save and
 * leave are singletons with no data.
 */
package com.evernote.ui.workspace.manage

sealed class ManageWorkspaceUiEvent {
    data class TitleChanged(val title: String) : ManageWorkspaceUiEvent()
    data class DescriptionChanged(val description: String) : ManageWorkspaceUiEvent()
    data class AddToSpaceDirectory(val addToSpaceDirectory: Boolean) : ManageWorkspaceUiEvent()
    object SaveChanges : ManageWorkspaceUiEvent()
    object LeaveSpace : ManageWorkspaceUiEvent()
}
