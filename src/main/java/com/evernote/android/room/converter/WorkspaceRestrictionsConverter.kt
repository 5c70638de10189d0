/*
 * Room type converters that pack the boolean flags of WorkspaceRestrictions into one int bitmask
 * and unpack them again. Both methods must give each flag the same bit: name 0x1, create notebooks
 * 0x4, manage shares 0x20, move notebook 0x40, type 0x80, description 0x100.
 */
package com.evernote.android.room.converter

import androidx.room.TypeConverter
import com.evernote.edam.space.WorkspaceRestrictions

object WorkspaceRestrictionsConverter {
    // Each restriction is stored as one bit of the persisted int
    @TypeConverter
    @JvmStatic
    fun intToWorkspaceRestrictions(value: Int?): WorkspaceRestrictions {
        // A null column yields a new WorkspaceRestrictions whose flags this code leaves untouched.
        return WorkspaceRestrictions().apply {
            value?.let {
                // A flag is set only when its bit is present. For example, 0x41 sets the name and
                // move-notebook flags, and bits 0x2, 0x8 and 0x10 are ignored.
                isNoUpdateName = value and 0x1 == 0x1
                isNoCreateNotebooks = value and 0x4 == 0x4
                isNoManageShares = value and 0x20 == 0x20
                isNoCanMoveNotebook = value and 0x40 == 0x40
                isNoUpdateType = value and 0x80 == 0x80
                isNoUpdateDescription = value and 0x100 == 0x100
            }
        }
    }

    @TypeConverter
    @JvmStatic
    fun workspaceRestrictionsToInt(workspaceRestrictions: WorkspaceRestrictions?): Int {
        // Null restrictions and restrictions with no flag set both encode as 0, so null does not
        // survive a round trip.
        return workspaceRestrictions?.let {
            var bitmap = 0
            if (workspaceRestrictions.isNoUpdateName)
                bitmap = bitmap or 0x1
            if (workspaceRestrictions.isNoCreateNotebooks)
                bitmap = bitmap or 0x4
            if (workspaceRestrictions.isNoManageShares)
                bitmap = bitmap or 0x20
            if (workspaceRestrictions.isNoCanMoveNotebook)
                bitmap = bitmap or 0x40
            if (workspaceRestrictions.isNoUpdateType)
                bitmap = bitmap or 0x80
            if (workspaceRestrictions.isNoUpdateDescription)
                bitmap = bitmap or 0x100
            bitmap
        } ?: 0
    }
}
