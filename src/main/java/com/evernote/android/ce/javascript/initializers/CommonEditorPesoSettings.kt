/*
 * Holds one string id that defaults to "en-note". @Keep stops code shrinking from removing or
 * renaming it.
 */
package com.evernote.android.ce.javascript.initializers

import androidx.annotation.Keep

@Keep
data class CommonEditorPesoSettings(
    val id: String = "en-note"
)
