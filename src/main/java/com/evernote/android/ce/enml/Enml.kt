/*
 * Moshi model of an ENML result: a required success flag, an optional crypt info list and an
 * optional value.
 */
package com.evernote.android.ce.enml

import com.evernote.android.ce.crypto.CryptInfo
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Enml(
    val success: Boolean,
    val cryptInfo: List<CryptInfo>?,
    // 返回数据
    val value: String?
)
