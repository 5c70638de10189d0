/*
 * Turns stored integer sync mode codes, 0 to 4, into enum constants using a value-keyed table.
 */
package com.evernote.android.room.types.sync

enum class SyncMode(val value: Int) {
    NONE(0),
    META(1),
    ALL(2),
    REVOKED(3),
    NEVER(4);

    companion object {
        @JvmField
        val lookup = SyncMode.values().associateBy(SyncMode::value)

        /**
         * Codes with no matching constant, or null, give null.
         */
        fun findByValue(value: Int?) = lookup[value]
    }
}
