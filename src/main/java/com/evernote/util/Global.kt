package com.evernote.util

import com.evernote.client.AppAccountManager

/**
 * The app's account manager, the same as [Global.accountManager].
 */
fun accountManager(): AppAccountManager = Global.accountManager()
