/*
 * Defines workspace restriction bit flags to combine with OR into one Int. Zero means full access.
 */
package com.evernote.android.room.types

/**
 * Bit flags restricting workspace access.
 */
object WorkspaceRestrictionsConstants {
    const val DEFAULT_VALUE = 0
    const val FULL_ACCESS_VALUE = DEFAULT_VALUE

    const val NO_UPDATE_NAME = 1 shl 0
    /**
     * The flags occupy bits 0, 2, 5, 6, 7 and 8, so each value is still a distinct power of two
     * and safe to combine.
     */
    const val NO_CREATE_NOTEBOOKS = 1 shl 2
    const val NO_CAN_MOVE_NOTEBOOK = 1 shl 6
    const val NO_MANAGE_SHARES = 1 shl 5
    const val NO_UPDATE_TYPE = 1 shl 7
    const val NO_UPDATE_DESCRIPTION = 1 shl 8
}
