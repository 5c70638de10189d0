/*
 * Holds keyboard flags: shortcuts and editing both default to true.
 */
package com.evernote.android.ce.javascript.initializers

import androidx.annotation.Keep

@Keep
data class CommonEditorKeyboardSettings(
    val shortcuts: Boolean = true,
    val editing: Boolean = true
)
