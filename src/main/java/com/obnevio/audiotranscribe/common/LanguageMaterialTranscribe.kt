package com.obnevio.audiotranscribe.common

/**
 * Chinese is "cn" here, but "zh" in LanguageTranscribe.
 */
enum class LanguageMaterialTranscribe(val value: String) {
    EN("en"),  // 英语
    CN("cn"), // 汉语
    CE("ce")  // 通用
}
