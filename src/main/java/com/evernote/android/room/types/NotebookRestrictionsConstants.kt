/*
 * Defines notebook restriction flags as distinct powers of two. Several flags can be OR-ed into
 * one Int and tested with a bitwise AND. Zero means no restriction.
 */
package com.evernote.android.room.types

/**
 * Bit flags restricting notebook access.
 */
object NotebookRestrictionsConstants {
    const val DEFAULT_VALUE = 0
    /**
     * Full access means that no flag bit is set, so it equals the zero default.
     */
    const val FULL_ACCESS_VALUE = DEFAULT_VALUE

    /**
     * Example: IS_NO_CREATE_NOTES or IS_NO_CREATE_TAGS gives 1 or 4 = 5, and (5 and
     * IS_NO_CREATE_TAGS) != 0, so tag creation is restricted.
     */
    const val IS_NO_CREATE_NOTES = 1 shl 0
    const val IS_NO_CREATE_SHARED_NOTEBOOKS = 1 shl 1
    const val IS_NO_CREATE_TAGS = 1 shl 2
    const val IS_NO_EMAIL_NOTES = 1 shl 3
    const val IS_NO_EXPUNGE_NOTEBOOK = 1 shl 4
    const val IS_NO_EXPUNGE_NOTES = 1 shl 5
    const val IS_NO_EXPUNGE_TAGS = 1 shl 6
    const val IS_NO_PUBLISH_TO_BUSINESS_LIBRARY = 1 shl 7
    const val IS_NO_PUBLISH_TO_PUBLIC = 1 shl 8
    const val IS_NO_READ_NOTES = 1 shl 9
    const val IS_NO_SEND_MESSAGE_TO_RECIPIENTS = 1 shl 10
    const val IS_NO_SET_DEFAULT_NOTEBOOK = 1 shl 11
    const val IS_NO_SET_NOTEBOOK_STACK = 1 shl 12
    const val IS_NO_SET_PARENT_TAG = 1 shl 13
    const val IS_NO_SHARE_NOTES = 1 shl 14
    const val IS_NO_UPDATE_NOTEBOOK = 1 shl 15
    const val IS_NO_UPDATE_NOTES = 1 shl 16
    const val IS_NO_UPDATE_TAGS = 1 shl 17
    const val IS_NO_RENAME_NOTEBOOK = 1 shl 18
    const val IS_NO_SET_IN_MY_LIST = 1 shl 19
    const val IS_NO_SET_REMINDER_NOTIFY_EMAIL = 1 shl 20
    const val IS_NO_SET_REMINDER_NOTIFY_IN_APP = 1 shl 21
    const val IS_NO_SET_RECIPIENT_SETTINGS_STACK = 1 shl 22
    const val IS_NO_MOVE_TO_CONTAINER = 1 shl 23
    const val NO_MOVE_TO_CONTAINER_REASON = 1 shl 24
    /**
     * The flags use bits 0 through 25, so every combination fits in a signed 32-bit Int.
     */
    const val IS_NO_CAN_MOVE_NOTE = 1 shl 25
}
