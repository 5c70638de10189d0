/*
 * Holds shared timing, markup and config-key strings for transcription text.
 */
package com.obnevio.audiotranscribe.common

object TranscribeConstants {
    const val TIME_INTERVAL_BETWEEN_DOUBLE_CLICK = 500L
    /**
     * Holds a single space, not an empty string.
     */
    const val EMPTY = " "

    const val TAG_SPAN_START_PREFIX = "<span "
    /**
     * STYLE_NORMAL and STYLE_HIGHLIGHT each leave their attribute quote open, and this suffix
     * closes it, so prefix + style + suffix forms a complete opening span tag.
     */
    const val TAG_SPAN_START_SUFFIX = "\">"
    const val TAG_SPAN_END = "</span>"
    const val STYLE_NORMAL = "data-en-clipboard=\"true"

    // 转写的文字样式至少包含以下这个字符串，否则样式无法正常显示
    const val STYLE_HIGHLIGHT = "style=\"background-color: rgb(200, 240, 215)"

    /**
     * apollo: show_submit_audio_transcriptions_popup 控制是否提交数据前弹窗确认
     */
    const val APOLLO_KEY_SHOW_SUBMIT_TRANSCRIPTIONS = "show_submit_audio_transcriptions_popup"
}
