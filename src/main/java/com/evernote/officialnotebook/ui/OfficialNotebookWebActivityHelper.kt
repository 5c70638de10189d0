package com.evernote.officialnotebook.ui

/**
 * Server address lookups for callers outside the official notebook screen.
 */
object OfficialNotebookWebActivityHelper {

    /**
     * The service URL of the current account, or "" when it has none.
     */
    @JvmStatic
    fun getServiceUrl(): String = getOfficialServerUrl() ?: ""
}
