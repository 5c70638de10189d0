/*
 * Immutable members-screen state holding a loading flag, the loaded viewers and an error message,
 * built by factory methods for first load, idle, progress and error.
 */
package com.evernote.ui.workspace.members

import com.evernote.ui.avatar.Viewer

/**
 * Immutable [ObservablePresenter] state for [WorkspaceMembersPresenter].
 */
data class WorkspaceMembersState(
        val inProgress: Boolean,
        val results: List<Viewer>,
        val error: String?
) {

    companion object {
        private val FIRST_LOAD = WorkspaceMembersState(true, emptyList(), null)

        fun createFirstLoad() = FIRST_LOAD

        fun createIdle(results: List<Viewer>) = WorkspaceMembersState(false, results, null)
        /**
         * The presenter passes the previous results here, so the list stays visible while a reload
         * runs.
         */
        fun createProgress(results: List<Viewer>) = WorkspaceMembersState(true, results, null)
        /**
         * Clears the results, so an error state shows no members.
         */
        fun createError(error: String) = WorkspaceMembersState(false, emptyList(), error)
    }

}
