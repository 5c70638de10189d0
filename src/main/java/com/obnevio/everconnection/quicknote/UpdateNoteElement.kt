/*
 * Pairs a note id with its replacement NoteElement; @Keep retains it.
 */
package com.obnevio.everconnection.quicknote

import androidx.annotation.Keep

@Keep
data class UpdateNoteElement(
    val noteId: String,
    val newNote: NoteElement
)
