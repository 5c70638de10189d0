package com.evernote.officialnotebook.ui

import com.evernote.util.Global

/**
 * The service URL of the current account, as OfficialNotebookWebActivity.getServerUrl() uses it.
 */
fun getOfficialServerUrl(): String? = Global.accountManager().account.info().serviceUrl
