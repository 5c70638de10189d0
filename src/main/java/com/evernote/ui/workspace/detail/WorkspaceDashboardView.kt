/*
 * Dashboard view contract: an observable view emitting dashboard UI events.
 */
package com.evernote.ui.workspace.detail

import com.evernote.ui.ObservableView

interface WorkspaceDashboardView :
    ObservableView<WorkspaceDashboardUiEvent>
