/*
 * Room type converters between WorkspaceType and its int value, with INVITE_ONLY standing in for
 * any missing value.
 */
package com.evernote.android.room.converter

import androidx.room.TypeConverter
import com.evernote.edam.space.WorkspaceType

object WorkspaceTypeConverter {

    @TypeConverter
    @JvmStatic
    fun intToWorkspaceType(integer: Int?): WorkspaceType {
        // A null int, or one that findByValue cannot match, reads as INVITE_ONLY. Writing null
        // stores INVITE_ONLY's value, so null never round-trips.
        return integer?.let {
            WorkspaceType.findByValue(it)
        } ?: WorkspaceType.INVITE_ONLY
    }

    @TypeConverter
    @JvmStatic
    fun workspaceTypeToInt(workspaceType: WorkspaceType?): Int {
        return workspaceType?.value ?: WorkspaceType.INVITE_ONLY.value
    }
}
