/*
 * Bundles a workspace with its notebook, note and member counts and two restriction sets. It also
 * keeps one shared INVALID instance as a sentinel.
 */
package com.evernote.database.dao

import com.evernote.edam.space.Workspace
import com.evernote.edam.space.WorkspaceRestrictions
import com.evernote.edam.type.NotebookRestrictions

data class WorkspaceDataObject(
    val workspace: Workspace,
    val notebookCount: Int,
    val noteCount: Int,
    val memberCount: Int,
    val restrictions: WorkspaceRestrictions,
    val notebookRestrictions: NotebookRestrictions
) {
    val isEmpty: Boolean get() = notebookCount == 0 && noteCount == 0
    /**
     * This compares by identity, so only the INVALID object itself fails. An equal copy with -1
     * counts still reports valid.
     */
    val isValid: Boolean get() = this !== INVALID

    companion object {
        val INVALID = WorkspaceDataObject(
            Workspace(),
            -1,
            -1,
            -1,
            WorkspaceRestrictions(),
            NotebookRestrictions()
        )
    }
}
