package com.evernote.ui.workspace.manage

import com.evernote.ui.ObservableView

/**
 * An [ObservableView] that edits a workspace's settings and sends the edits.
 */
interface ManageWorkspaceView : ObservableView<ManageWorkspaceUiEvent>
