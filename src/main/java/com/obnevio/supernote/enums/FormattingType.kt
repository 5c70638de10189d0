/*
 * Formatting targets: super note, table, and table cell background.
 */
package com.obnevio.supernote.enums

enum class FormattingType {
    /**
     * 超级笔记
     */
    SUPER_NOTE,
    /**
     * 表格
     */
    SMART_TABLE,
    /**
     * 表格单元格背景色
     */
    SMART_TABLE_BG
}
