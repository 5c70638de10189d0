/*
 * Holds four string settings that each default to "1". @Keep keeps the class and field names
 * through code shrinking.
 */
package com.evernote.android.ce.javascript.initializers

import androidx.annotation.Keep

@Keep
data class CommonEditorPlatformSettings(
    val confirmAlert: String = "1",
    val optionsPopup: String = "1",
    val formDialog: String = "1",
    val actionNotification: String = "1"
)
