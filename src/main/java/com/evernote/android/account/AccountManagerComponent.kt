/*
 * Exposes the singleton account manager and injects the app-start receiver.
 */
package com.evernote.android.account

interface AccountManagerComponent {

    fun accountManager(): AccountManager

    fun inject(accountAppStartedReceiver: AccountAppStartedReceiver)
}
