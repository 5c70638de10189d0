package com.evernote.client

/**
 * @property currentAccount the current available [AppAccount], there is always an account available
 * @property shouldRefreshUI should refresh UI or not.
 */
data class AppAccountChangedEvent(
    val currentAccount: AppAccount,
    val shouldRefreshUI: Boolean
)
