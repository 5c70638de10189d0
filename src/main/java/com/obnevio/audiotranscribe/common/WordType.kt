/*
 * Tags each transcribed token as a word, a filler word or punctuation.
 */
package com.obnevio.audiotranscribe.common

enum class WordType(val value: Int) {
    TYPE_WORD(1),   // 表示文字
    TYPE_SMOOTH_WORD(2),   // 表示平滑词（嗯，那什么之类的语气词）
    TYPE_PUNCTUATION(3)   // 表示是标点符号
}
