/*
 * Defines the change related note option from its label string and ChangeRelatedNoteHandler.
 */
package com.obnevio.supernote.note.dialogs

import com.obnevio.everconnection.R

object ChangeRelatedNote : OptionOperation(R.string.change_related_note, ChangeRelatedNoteHandler)
