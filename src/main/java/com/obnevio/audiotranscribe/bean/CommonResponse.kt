/*
 * Holds a response code, a string code and a message, with data defaulting to empty.
 */
package com.obnevio.audiotranscribe.bean

import androidx.annotation.Keep

@Keep
data class CommonResponse(
    val code: Int,
    val commonCode: String,
    val msg: String,
    val data: String = ""
)
