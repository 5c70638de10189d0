/*
 * Immutable snapshot of the workspace list screen, built through companion factories for the first
 * load, progress, idle and error cases.
 */
package com.evernote.ui.workspace.list

import com.evernote.database.dao.WorkspaceDataObject

data class WorkspacesListState(
    val inProgress: Boolean,
    val results: List<WorkspaceDataObject>,
    val showTooltip: Boolean,
    val error: String?,
) {
    companion object {

        /**
         * Shared instance: createFirstLoad returns the same object on every call.
         */
        private val FIRST_LOAD = WorkspacesListState(
            inProgress = true,
            results = emptyList(),
            showTooltip = false,
            error = null
        )

        fun createError(error: String): WorkspacesListState {
            return WorkspacesListState(
                inProgress = false,
                results = emptyList(),
                showTooltip = false,
                error = error
            )
        }

        fun createFirstLoad(): WorkspacesListState {
            return FIRST_LOAD
        }

        /**
         * Tooltip stays hidden unless the caller asks for it.
         */
        fun createIdle(results: List<WorkspaceDataObject>, showTooltip: Boolean = false): WorkspacesListState {
            return WorkspacesListState(
                inProgress = false,
                results = results,
                showTooltip = showTooltip,
                error = null
            )
        }

        /**
         * Keeps the given results visible while a load runs.
         */
        fun createProgress(results: List<WorkspaceDataObject>): WorkspacesListState {
            return WorkspacesListState(
                inProgress = true,
                results = results,
                showTooltip = false,
                error = null
            )
        }

    }

}
