/*
 * Holds the state of a workspace detail screen: the workspace data, the current search result, a
 * pending command, skittle flags and the member viewers. SearchResult merges notebooks and notes
 * into one list, and its companion factories build the first-load, idle, in-progress and error
 * variants. Command is a sealed set of actions, and DEFAULT stands for no action, which isActive
 * tests.
 */
package com.evernote.ui.workspace.detail

import android.content.Intent
import com.evernote.database.dao.NoteWorkspaceItem
import com.evernote.database.dao.NotebookWorkspaceItem
import com.evernote.database.dao.WorkspaceDataObject
import com.evernote.database.dao.WorkspaceItem
import com.evernote.ui.avatar.Viewer
import com.evernote.ui.skittles.NoteType

data class WorkspaceDetailState(
        val workspaceDataObject: WorkspaceDataObject,
        val searchResult: SearchResult,
        val command: Command = Command.DEFAULT,
        val skittleState: SkittleState,
        val members: List<Viewer> = emptyList()
) {

    data class SearchResult(
            val inProgress: Boolean,
            val notebooks: List<NotebookWorkspaceItem>,
            val notes: List<NoteWorkspaceItem>,
            val error: String?
    ) {

        /**
         * Set once in init as notebooks followed by notes, so two notebooks and three notes give
         * five items with the notebooks at indices 0 and 1; copy() runs the constructor again and
         * rebuilds this list.
         */
        val items: List<WorkspaceItem>

        init {
            val list: MutableList<WorkspaceItem> = mutableListOf()
            list.addAll(notebooks)
            list.addAll(notes)
            items = list
        }

        companion object {

            /**
             * One shared instance that is in progress with no items and no error; createFirstLoad
             * returns this same object.
             */
            @JvmField
            val FIRST_LOAD = SearchResult(true, emptyList(), emptyList(), null)

            fun createFirstLoad() = FIRST_LOAD

            fun createIdle(notebooks: List<NotebookWorkspaceItem>, notes: List<NoteWorkspaceItem>) =
                    SearchResult(false, notebooks, notes, null)

            fun createProgress(notebooks: List<NotebookWorkspaceItem>, notes: List<NoteWorkspaceItem>) =
                    SearchResult(true, notebooks, notes, null)

            /**
             * An error result always carries empty notebook and note lists.
             */
            fun createError(error: String) =
                    SearchResult(false, emptyList(), emptyList(), error)

        }
    }

    data class SkittleState(
            val skittleIsReady: Boolean,

            val skittleIsLocked: Boolean
    )


    sealed class Command {

        fun isActive(): Boolean = (this != DEFAULT)

        object DEFAULT : Command()

        data class OpenItem(val intent: Intent?, val error: Throwable? = null) : Command() {
            init {
                // Exactly one of intent or error must be non-null; otherwise require throws
                // IllegalArgumentException while the command is being built.
                require((intent == null && error != null) || (intent != null && error == null)) {
                    "Only one value should be non-null"
                }
            }
        }

        data class CreateNotebook(val workspace: String) : Command()

        data class NewNoteItem(val notebookGuid: String, val noteType: NoteType) : Command()

        data class OpenMemberList(val intent: Intent) : Command()

        data class CloseWorkspace(val reason: String) : Command()

        object ForceRefresh : Command()

        data class CreateSpaceNativeLink(val url: String) : Command()
        data class CreateSpaceWebLink(val url: String) : Command()
    }
}
