/*
 * Maps stored integer codes for the kind of entity a sync error belongs to into enum constants.
 */
package com.evernote.android.room.types.sync

enum class SyncErrorType(val value: Int) {
    TAG(0),
    NOTEBOOK(1),
    NOTE(2);

    companion object {
        @JvmField
        val lookup = SyncErrorType.values().associateBy(SyncErrorType::value)

        fun findByValue(value: Int?) = lookup[value]
    }

    /**
     * Lowercases the constant name and then uppercases its first letter, so NOTEBOOK prints as
     * Notebook.
     */
    override fun toString(): String = super.toString().toLowerCase().capitalize()
}
