/*
 * Decodes stored integer subscription settings, 0 to 2, into enum constants through a value-keyed
 * table.
 */
package com.evernote.android.room.types.sync

enum class SubscriptionSettings(val value: Int) {
    NONE(0),
    NOTIFICATION(1),
    EMAIL_AND_NOTIFICATION(2);

    companion object {
        @JvmField
        val lookup = SubscriptionSettings.values().associateBy(SubscriptionSettings::value)

        /**
         * Null or unmatched codes come back as null.
         */
        fun findByValue(value: Int?) = lookup[value]
    }
}
