package com.evernote.ui.workspace.members

import com.evernote.ui.ObservableView

/**
 * An [ObservableView] that displays the member of a workspace.
 */
interface WorkspaceMembersView : ObservableView<WorkspaceMembersUiState>
