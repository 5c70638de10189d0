/*
 * Resolves the short string keys used for note attribute map entries to enum constants through a
 * lookup table built once from every constant.
 */
package com.evernote.android.room.types.note

enum class NoteAttributesMapType(val value: String) {
    APP_DATA("a_data"),
    CLASSIFICATION_DATA("c_data"),
    PUBLIC_NOTE_URI("public_note_uri");

    companion object {
        @JvmField
        val lookup = NoteAttributesMapType.values().associateBy(NoteAttributesMapType::value)

        /**
         * A null key or a key outside the three listed strings returns null.
         */
        fun findByValue(value: String?) = lookup[value]
    }
}
