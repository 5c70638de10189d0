/*
 * Carries the user's account and session details as one data object; only businessAuthToken has a
 * default, so every other field, nullable ones included, must be passed when it is built.
 */
package com.evernote.android.ce.javascript.initializers

import androidx.annotation.Keep

@Keep
data class CommonEditorUserSettings(
    val displayName: String,
    val userID: Int,
    val authToken: String?,
    val businessAuthToken: String? = null,
    val accountType: String,
    val shardID: String,
    val serviceHost: String,
    val businessID: Int?,
    val isBusinessAdmin: Boolean,
    val isEvernoteChina: Boolean,
    val isBusiness: Boolean,
    val formalName: String?
)
