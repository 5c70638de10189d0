/*
 * Holds environment values: client defaults to android, with no device ID.
 */
package com.evernote.android.ce.javascript.initializers

import androidx.annotation.Keep

@Keep
data class CommonEditorEnvironment(
    val client: String = "android",
    val isEverTeam: Boolean = false,
    val userDeviceID: String? = null
)
