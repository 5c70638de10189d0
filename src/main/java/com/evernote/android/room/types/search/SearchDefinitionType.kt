/*
 * Maps stored integer codes for kinds of search definition to enum constants, with a table built
 * from each constant's value.
 */
package com.evernote.android.room.types.search

enum class SearchDefinitionType(val value: Int) {
    SEARCH(0),
    RELATED_NOTES(1),
    TYPE_AHEAD(2),
    CONTEXT_SEARCH(3),
    CONTEXT_NOTEBOOK_SEARCH(4),
    CONTEXT_TAG_SEARCH(5);

    companion object {
        @JvmField
        val lookup = SearchDefinitionType.values().associateBy(SearchDefinitionType::value)

        /**
         * A null code, or a code above 5 or below 0, yields null.
         */
        fun findByValue(value: Int?) = lookup[value]
    }
}
