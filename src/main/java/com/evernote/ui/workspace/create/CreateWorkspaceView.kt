package com.evernote.ui.workspace.create

import com.evernote.ui.ObservableView

/**
 * An [ObservableView] that creates a workspace: sends title, description and create events.
 */
interface CreateWorkspaceView : ObservableView<CreateWorkspaceUiEvent>
