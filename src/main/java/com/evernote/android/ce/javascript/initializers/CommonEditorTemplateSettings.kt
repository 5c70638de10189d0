/*
 * Holds template settings as a data class; every field has a default.
 */
package com.evernote.android.ce.javascript.initializers

import androidx.annotation.Keep

@Keep
data class CommonEditorTemplateSettings(
    val enabled: Boolean = true,
    val url: String? = null,
    val id: String = "",
    val embedded: Boolean = false
)
