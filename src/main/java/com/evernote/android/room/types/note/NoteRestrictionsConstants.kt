package com.evernote.android.room.types.note

// Restrictions in the server bitmask has following meaning:
//   00000001 = Whether the entity has restrictions at all
//   00000010 = has NoUpdateTitle
//   00000100 = has NoUpdateContent
//   00001000 = has NoEmail
//   00010000 = has NoShare
//   00100000 = has NoSharePublicly
object NoteRestrictionsConstants {
    const val FULL_ACCESS_VALUE: Int = 0x00000000
    const val DEFAULT_VALUE: Int = FULL_ACCESS_VALUE

    /**
     * Flags combine with bitwise OR alongside this bit; a note with NoEmail and NoShare stores
     * 0x01 | 0x08 | 0x10 = 0x19.
     */
    const val IS_NOTE_RESTRICTION_SET: Int = 0x00000001
    const val IS_NO_UPDATE_TITLE: Int = 0x00000002
    const val IS_NO_UPDATE_CONTENT: Int = 0x00000004
    const val IS_NO_EMAIL: Int = 0x00000008
    const val IS_NO_SHARE: Int = 0x00000010
    const val IS_NO_SHARE_PUBLICLY: Int = 0x00000020
}
