package com.evernote.ui.workspace.members

/**
 * Immutable UI event for [WorkspaceMembersView].
 *
 * @property forceRefresh Force the reload of results.
 */
data class WorkspaceMembersUiState(
        val forceRefresh: Boolean
) {

    /**
     * Depends only on the new value's forceRefresh; the receiver is ignored.
     */
    fun distinct(newValue: WorkspaceMembersUiState): Boolean {
        return newValue.forceRefresh
    }
}
