/*
 * Keeps known accounts in the order they were added and maps each one to its account component.
 * Adding an account that is already present does nothing and keeps its old component. Removing an
 * account drops it from both collections.
 */
package com.evernote.android.account

import com.evernote.android.account.dagger.AccountComponent

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class AccountManager @Inject constructor() {

    var accounts = listOf<Account>()
        private set
    var components = mapOf<Account, AccountComponent>()
        private set

    fun addAccount(account: Account, component: AccountComponent) {
        if (!accounts.contains(account)) {
            accounts += account
            components += account to component
        }
    }

    fun removeAccount(account: Account) {
        accounts -= account
        components -= account
    }

    fun defaultAccount(): Account? {
        if (accounts.isEmpty()) {
            return null
        }

        // Prefers the first personal-context account and otherwise falls back to the first account
        // added, so [business, personal] yields personal.
        var result = accounts.find { it.isPersonalContext }

        if (result == null) {
            result = accounts[0]
        }

        return result
    }
}
