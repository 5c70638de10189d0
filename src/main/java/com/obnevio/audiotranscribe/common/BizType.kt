package com.obnevio.audiotranscribe.common

/**
 * Values skip 4, so use value rather than ordinal.
 */
enum class BizType(val value: Int) {
    WX_SPEECH_MP(1),  // 微信听书小程序
    PEN(2),
    AUDIO_TRANSCRIPTION(3),  // 素材中心转写
    VOICE_NOTE_APP(5) // 语记  会议纪要
}
