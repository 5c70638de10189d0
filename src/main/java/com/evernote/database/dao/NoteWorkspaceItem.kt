/*
 * Note-level WorkspaceItem whose name, guid and updatedOn also pass to the base constructor.
 */
package com.evernote.database.dao

data class NoteWorkspaceItem(
        override val name: String,
        override val guid: String,
        override val updatedOn: Long
) : WorkspaceItem(name, guid, updatedOn)
