/*
 * Immutable data record; guid is nullable and defaults to an empty string.
 */
package com.obnevio.everconnection.quicknote

import androidx.annotation.Keep

@Keep
data class BasicInfo(
        val profileId: Long,
        val auth: String,
        val defaultContact: Boolean,
        val guid: String? = ""
)
