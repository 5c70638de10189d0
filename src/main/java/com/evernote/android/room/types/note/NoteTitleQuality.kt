/*
 * Turns stored integer codes for how a note title was set into enum constants, keyed by each
 * constant's value.
 */
package com.evernote.android.room.types.note

enum class NoteTitleQuality(val value: Int) {
    MANUALLY_SET(-1),
    NOT_SET(0),
    TYPE_AND_LOCATION(1),
    CALENDAR(2),
    SMART(3);

    companion object {
        @JvmField
        val lookup = NoteTitleQuality.values().associateBy(NoteTitleQuality::value)

        /**
         * A null code or one with no match, such as 4, returns null.
         */
        fun findByValue(value: Int?) = lookup[value]
    }
}
