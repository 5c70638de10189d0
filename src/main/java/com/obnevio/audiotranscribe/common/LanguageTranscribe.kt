package com.obnevio.audiotranscribe.common

// 语记转写支持的语言 目前仅支持中文和英文
enum class LanguageTranscribe(val value: String) {
    /**
     * Chinese is "zh" here, but material transcription uses "cn".
     */
    EN("en"),  // 英文
    ZH("zh")
}
