package com.evernote.preferences

import com.evernote.Pref

/**
 * Supplied through PrefsModule, which always provides AppPref.
 */
interface PrefKt {

    /**
     * If new workspaces with notes are available
     */
    val hasNewWorkspaces: Pref.BooleanPref

    /**
     * If tooltip for Workspaces should be shown
     */
    val showWorkspaceTooltip: Pref.BooleanPref

    /**
     * Search context bytes information
     */
    val searchContextBytesInfo: Pref.StringPref

    /**
     * Flags for testing, kept apart from user settings.
     */
    fun test(): TestPref

}
