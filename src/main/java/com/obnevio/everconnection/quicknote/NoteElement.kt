/*
 * Immutable record pairing a note guid with its name, both required.
 */
package com.obnevio.everconnection.quicknote

import androidx.annotation.Keep

@Keep
data class NoteElement(val noteGuid: String,
                       val noteName: String
)
