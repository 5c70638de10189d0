/*
 * Events the dialog sends to the presenter; Cancel is the only one.
 */
package com.evernote.ui.workspace.leave

sealed class LeaveWorkspaceUiEvent {
    object Cancel : LeaveWorkspaceUiEvent()
}
