/*
 * Moshi request payload; every field has a default, so EnmlRequest() means type "enml", no reset
 * and no crypt info.
 */
package com.evernote.android.ce.enml

import com.evernote.android.ce.crypto.CryptInfo
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class EnmlRequest(
        val type: String = "enml",
        // 是否重置所有区块的修改状态
        val resetChangesState: Boolean = false,
        val cryptInfo: List<CryptInfo>? = null
)
