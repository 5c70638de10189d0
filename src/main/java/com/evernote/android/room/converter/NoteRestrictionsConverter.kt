/*
 * Packs the five NoteRestrictions flags into bits 0x2 through 0x20 of one integer column and
 * unpacks them. Each flag owns its own bit, so the two methods must agree on every bit for a round
 * trip to keep all five flags.
 */
package com.evernote.android.room.converter

import androidx.room.TypeConverter
import com.evernote.edam.type.NoteRestrictions
import kotlin.jvm.JvmStatic

object NoteRestrictionsConverter {
    @JvmStatic
    @TypeConverter
    fun intToNoteRestrictions(value: Int?): NoteRestrictions {
        // A null column still yields a new NoteRestrictions, just with no flag assigned; for 0x12,
        // noUpdateTitle and noShare become true and the other three false.
        return NoteRestrictions().apply {
            value?.let {
                this.isNoUpdateTitle = value and 0x2 == 0x2
                this.isNoUpdateContent = value and 0x4 == 0x4
                this.isNoEmail = value and 0x8 == 0x8
                this.isNoShare = value and 0x10 == 0x10
                this.isNoSharePublicly = value and 0x20 == 0x20
            }
        }
    }

    @JvmStatic
    @TypeConverter
    fun noteRestrictionsToInt(noteRestrictions: NoteRestrictions?): Int {
        // Starts from zero, so a null object and an object with no flags set both store 0.
        var value: Int = 0
        noteRestrictions?.let {
            if (noteRestrictions.isNoUpdateTitle) value = value or 0x2
            if (noteRestrictions.isNoUpdateContent) value = value or 0x4
            if (noteRestrictions.isNoEmail) value = value or 0x8
            if (noteRestrictions.isNoShare) value = value or 0x10
            if (noteRestrictions.isNoSharePublicly) value = value or 0x20
        }
        return value
    }
}
