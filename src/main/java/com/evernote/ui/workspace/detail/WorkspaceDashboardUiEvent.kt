/*
 * Sealed base type for UI events a dashboard view emits.
 */
package com.evernote.ui.workspace.detail

sealed class WorkspaceDashboardUiEvent
