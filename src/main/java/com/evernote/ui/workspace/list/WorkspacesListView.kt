package com.evernote.ui.workspace.list

import com.evernote.ui.ObservableView

/**
 * An [ObservableView] that lists workspaces; sends the entered search text and refresh requests.
 */
interface WorkspacesListView : ObservableView<WorkspacesListUiState>
