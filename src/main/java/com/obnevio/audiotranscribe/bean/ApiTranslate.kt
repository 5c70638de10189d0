/*
 * Holds one CommonResponse, and @Keep preserves its names through shrinking.
 */
package com.obnevio.audiotranscribe.bean

import androidx.annotation.Keep

@Keep
data class ApiTranslate(
    val commonResponse: CommonResponse
)
