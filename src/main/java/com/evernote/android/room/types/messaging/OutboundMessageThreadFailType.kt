/*
 * Maps integer outbound message thread failure codes 0 to 2 to enum constants.
 */
package com.evernote.android.room.types.messaging

enum class OutboundMessageThreadFailType(val value: Int) {
    NONE(0),
    UNKNOWN(1),
    CONTACTS(2);

    companion object {
        @JvmField
        val lookup = values().associateBy { it.value }
        /**
         * Yields null for null or for an unlisted code such as 3.
         */
        fun findByValue(value: Int?) = value?.let { lookup[it] }
    }
}
