/*
 * Lists the shortcut kinds, gives each one a camel-case string value, and maps stored strings back
 * to constants.
 */
package com.evernote.android.room.types

enum class ShortcutType {
    NOTE,
    NOTEBOOK,
    STACK,
    TAG,
    SAVED_SEARCH,
    TRASH,
    BUSINESS_TRASH;

    /**
     * Each underscore-separated part is lowercased and then capitalized, so SAVED_SEARCH becomes
     * "SavedSearch".
     */
    val value = name.split("_").joinToString("") {
        @Suppress("DEPRECATION")
        it.toLowerCase().capitalize()
    }

    companion object {
        @JvmField
        val lookup = values().associateBy { it.value }
        /**
         * Returns null for null or for any string that does not match a value exactly.
         */
        fun findByValue(value: String?) = value?.let { lookup[it] }
    }
}
