/*
 * Data class with nullable guids and a super-note flag for the first note.
 */
package com.evernote.ui.templates.gallery.beans

data class TemplateSpaceNotebookApplyResult(
    val firstNoteGuid: String?,
    val spaceNotebookGuid: String?,
    val isFirstNoteSuperNote: Boolean
) : TemplateApplyResult()
