/*
 * Holds note values: the text fields default to empty strings and some allow null, while newNote
 * has no default and must always be given.
 */
package com.evernote.android.ce.javascript.initializers

import androidx.annotation.Keep

@Keep
data class CommonEditorNoteSettings(
    val source: String? = "",
    val sourceApplication: String? = "",
    val title: String? = "",
    val notebookGuid: String? = "",
    val contentClass: String = "",
    val guid: String = "",
    val sourceURL: String? = "",
    val newNote: Boolean
)
