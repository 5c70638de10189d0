/*
 * Request path, remote-config keys and their fallback values for note summary generation.
 */
package com.obnevio.summary

/**
 * 摘要功能常量
 **/
object SummaryConst {

    /**
     * 摘要生成接口
     */
    const val URL_GENERATE_SUMMARY = "/third/ast/client/summary/generateSummary"

    /**
     * 支持生成摘要的笔记来源 阿波罗
     */
    const val APOLLO_KEY_SUMMARY_SOURCE_LIST = "note_summary_source_support_list"

    /**
     * 生成摘要要求的最小字数 阿波罗
     */
    const val APOLLO_KEY_SUMMARY_WORDS_MIN = "note_summary_words_min"

    /**
     * JSON array text parsed by isValidSource; a source name must match an entry exactly.
     */
    const val DEFAULT_SUMMARY_SOURCE_LIST = "[\"web.clip7\", \"web.clip\",\"widget.clip\"]"
    const val DEFAULT_SUMMARY_WORDS_MIN = 500
}
