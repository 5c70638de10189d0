/*
 * Maps block type strings to enum constants, falling back to UNKNOWN.
 */
package com.obnevio.supernote.enums

import android.text.TextUtils

/**
 * block类型，把所有block写在这里，用于整体块的区分
 */
enum class BlockType(val type: String) {

    TABLE("table"),
    SMART_TABLE("smarttable"),
    BOOKMARK("bookmark"),
    CALLOUT("callout"),
    CODE_BLOCK("codeblock"),
    PARAGRAPH("p"),
    BLOCK_QUOTE("blockquote"),
    HEADER1("h1"),
    HEADER2("h2"),
    HEADER3("h3"),
    TODOLIST("todolist"),
    OL("ol"),
    UL("ul"),
    ONLINE_VIDEO("onlinevideo"),
    UNKNOWN("unknown");

    companion object {
        /**
         * Exact, case-sensitive match: "h2" gives HEADER2, while "H2" or null gives UNKNOWN.
         */
        fun getBlockType(type: String?): BlockType {
            return values().firstOrNull {
                return@firstOrNull TextUtils.equals(type, it.type)
            } ?: UNKNOWN
        }
    }
}
