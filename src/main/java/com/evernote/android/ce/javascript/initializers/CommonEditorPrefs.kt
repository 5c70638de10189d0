/*
 * Groups six boolean flags and a templates URL into one immutable value. None has a default, so
 * callers must supply all seven.
 */
package com.evernote.android.ce.javascript.initializers

import android.os.Parcelable
import kotlinx.android.parcel.Parcelize

/**
 * Parcelize generates the Parcelable code from the seven constructor properties, so the value can
 * be written to and read from a Parcel.
 */
@Parcelize
data class CommonEditorPrefs(
    val useMutationObserver: Boolean,
    val phoneNumberEnabled: Boolean,
    val isCeDebug: Boolean,
    val isRichLinkEnabled: Boolean,
    val isTemplatesEnabled: Boolean,
    val isDarkTheme: Boolean,
    val templatesUrl: String
) : Parcelable
