/*
 * Converts stored integer codes for a remote source into the two enum constants.
 */
package com.evernote.android.room.types.sync

enum class RemoteSource(val value: Int) {
    LINKED_NOTEBOOK(0),
    BUSINESS(1);

    companion object {
        @JvmField
        val lookup = RemoteSource.values().associateBy(RemoteSource::value)

        /**
         * Any code other than 0 or 1 returns null.
         */
        fun findByValue(value: Int?) = lookup[value]
    }
}
