/*
 * Pairs raw audio bytes with the integer business type they belong to.
 */
package com.obnevio.audiotranscribe.bean

import androidx.annotation.Keep

@Keep
data class AudioData(
    val bizType: Int,
    val byteArray: ByteArray
)
