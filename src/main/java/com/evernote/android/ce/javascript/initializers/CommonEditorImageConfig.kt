/*
 * Holds one image flag: click events default to enabled.
 */
package com.evernote.android.ce.javascript.initializers

import androidx.annotation.Keep

@Keep
data class CommonEditorImageConfig(
    val imageClickEvents: Boolean = true
)
