/*
 * Data class with nullable guid and name; errorCode stays null unless a caller passes one.
 */
package com.evernote.ui.templates.gallery.beans

data class TemplateSpaceApplyResult(
    val spaceGuid: String?,
    val spaceName: String?,
    val errorCode: Int? = null
) : TemplateApplyResult()
