/*
 * Room type converters between WorkspacePrivilegeLevel and its int value, for a nullable column.
 */
package com.evernote.android.room.converter

import androidx.room.TypeConverter
import com.evernote.edam.space.WorkspacePrivilegeLevel

object WorkspacePrivilegeLevelConverter {
    @TypeConverter
    @JvmStatic
    fun intToWorkspacePrivilegeLevel(value: Int?): WorkspacePrivilegeLevel? {
        // Null stays null in both directions, and no default level is substituted for an int that
        // findByValue cannot match.
        return value?.let { WorkspacePrivilegeLevel.findByValue(it) }
    }

    @TypeConverter
    @JvmStatic
    fun workspacePrivilegeLevelToInt(workspacePrivilegeLevel: WorkspacePrivilegeLevel?): Int? {
        return workspacePrivilegeLevel?.value
    }
}
