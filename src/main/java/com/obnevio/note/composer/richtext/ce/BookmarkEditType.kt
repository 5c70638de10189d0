/*
 * Three bookmark edit kinds, each carrying a lowercase string value.
 */
package com.obnevio.note.composer.richtext.ce

enum class BookmarkEditType(val value: String) {
    INSERT("insert"),
    TRANSFORM("transform"),
    UPDATE("update");
}
