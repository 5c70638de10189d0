/*
 * Holds one clipboard flag, intercept, which defaults to true.
 */
package com.evernote.android.ce.javascript.initializers

import androidx.annotation.Keep

@Keep
data class CommonEditorClipboardSettings(
    val intercept: Boolean = true
)
