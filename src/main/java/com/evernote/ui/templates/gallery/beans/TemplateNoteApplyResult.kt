/*
 * Data class with a nullable note guid and two boolean flags, as a subtype of TemplateApplyResult.
 */
package com.evernote.ui.templates.gallery.beans

data class TemplateNoteApplyResult(
    val noteGuid: String?,
    val isSpaceNote: Boolean,
    val isSuperNote: Boolean
) : TemplateApplyResult()
