/*
 * Singleton PrefKt that binds each preference to its stored key and default value, and returns
 * AppTestPref for the test-only flags.
 */
package com.evernote.preferences

import com.evernote.Pref

object AppPref : PrefKt {

    override val hasNewWorkspaces = Pref.BooleanPref("HAS_NEW_WORKSPACES", false)

    override val showWorkspaceTooltip = Pref.BooleanPref("SHOULD_SHOW_WORKSPACES_TOOLTIP", true)

    override val searchContextBytesInfo = Pref.StringPref("SEARCH_CONTEXT_BYTES_INFO", null)

    override fun test(): AppTestPref = AppTestPref
}
