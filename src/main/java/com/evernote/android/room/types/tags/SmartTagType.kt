/*
 * Each smart tag kind has a distinct single-bit value, from 1 up to 32.
 */
package com.evernote.android.room.types.tags

enum class SmartTagType(val value: Int) {
    HOME(1),
    ACTION(1 shl 1),
    REJECTED(1 shl 2),
    APPROVED(1 shl 3),
    TRAVEL(1 shl 4),
    WORK(1 shl 5);

    companion object {
        @JvmField
        val lookup: Map<Int, SmartTagType> = values().associateBy(SmartTagType::value)
        /**
         * Returns null for a null argument and for any value no constant has, such as 3.
         */
        fun findByValue(value: Int?) = lookup[value]
    }

}
