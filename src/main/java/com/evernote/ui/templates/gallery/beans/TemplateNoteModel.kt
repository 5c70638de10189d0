/*
 * Gson reads template JSON into this data class, with @SerializedName mapping lowercase keys such
 * as noteid, noteurl and editortype onto these properties; only title and noteId are declared
 * nullable.
 */
package com.evernote.ui.templates.gallery.beans

import com.google.gson.annotations.SerializedName

data class TemplateNoteModel(
    @SerializedName("title") val title: String?,
    @SerializedName("noteid") val noteId: String?,
    @SerializedName("noteurl") val noteUrl: String,
    @SerializedName("version") val version: String,
    @SerializedName("editortype") val editorType: String,
    @SerializedName("content") val content: String
)
