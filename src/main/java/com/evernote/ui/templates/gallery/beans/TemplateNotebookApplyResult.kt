/*
 * Data class with nullable guids and name, plus a flag for the first note, as a
 * TemplateApplyResult.
 */
package com.evernote.ui.templates.gallery.beans

data class TemplateNotebookApplyResult(
    val firstNoteGuid: String?,
    val notebookGuid: String?,
    val notebookName: String?,
    val isFirstNoteSuperNote: Boolean
) : TemplateApplyResult()
