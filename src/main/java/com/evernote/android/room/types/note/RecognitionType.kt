/*
 * Decodes stored integer recognition codes, from 0 to 4, into enum constants using a value-keyed
 * table.
 */
package com.evernote.android.room.types.note

enum class RecognitionType(val value: Int) {
    NONE(0),
    IMAGE(1),
    ALTERNATE_DATA(2),
    ALTERNATE_DATA_LARGE(3),
    DOCUMENT_SEARCH_STRING(4);

    companion object {
        @JvmField
        val lookup = RecognitionType.values().associateBy(RecognitionType::value)

        /**
         * A code outside 0 to 4 gives null rather than throwing.
         */
        fun findByValue(value: Int?) = lookup[value]
    }
}
