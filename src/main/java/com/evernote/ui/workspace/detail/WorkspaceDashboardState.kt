/*
 * Snapshot of dashboard guid, optional url, connectivity and load error.
 */
package com.evernote.ui.workspace.detail

data class WorkspaceDashboardState(
    val guid: String,
    val url: String?,
    val online: Boolean,
    val error: Throwable?
)
