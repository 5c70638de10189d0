/*
 * Maps four transcription kinds to the integers 1 through 4.
 */
package com.obnevio.audiotranscribe.common

// 转写类型的含义
enum class TranscribeType(val value: Int) {
    AUDIO_REAL_TIME(1),
    AUDIO_MATERIAL(2),
    AUDIO_UNO_NOTE(3),
    AUDIO_SUPER_NOTE(4)
}
