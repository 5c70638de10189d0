/*
 * Immutable status-bar progress state: the account, the text shown and the syncing flag.
 */
package com.evernote.ui

import com.evernote.client.AppAccount

data class EvernoteSimpleStatusBarProgressIndicator(
    val account: AppAccount,
    val text: String,
    val syncing: Boolean
)
