package com.evernote.ui.workspace.leave

import com.evernote.ui.ObservableView

/**
 * An [ObservableView] that asks whether to leave a workspace and sends the answer.
 */
interface LeaveWorkspaceView : ObservableView<LeaveWorkspaceUiEvent>
