package com.evernote.android.account.dagger

import android.app.Activity

import androidx.fragment.app.Fragment

import com.evernote.android.account.Account
import com.evernote.android.account.AccountManager
import com.evernote.android.account.getAccount
import com.evernote.android.arch.dagger.component.ActivityInterceptor
import com.evernote.android.arch.dagger.component.FragmentInterceptor

import javax.inject.Inject
import javax.inject.Singleton

/**
 * Intercepts [Activity] and [Fragment] to determine the correct account component from the
 * extras or arguments. If they hold no account information, the only account is used when there is
 * exactly one account; otherwise null is returned.
 */
@Singleton
class AccountInterceptor
@Inject
internal constructor(private val accountManager: AccountManager) :
    ActivityInterceptor<AccountComponent>, FragmentInterceptor<AccountComponent> {

    // An account in the intent wins, and the fallback applies only when none resolves. An account
    // without a component gives null.
    override fun getComponent(activity: Activity): AccountComponent? {
        var account = activity.intent?.getAccount(accountManager)
        if (account == null) {
            // Also reached when the stored id matches no current account, for example after it was
            // removed.
            account = fallbackAccount() ?: return null
        }
        return accountManager.components[account]
    }

    // Same rules as for activities, reading fragment arguments instead.
    override fun getComponent(fragment: Fragment): AccountComponent? {
        var account = fragment.arguments?.getAccount(accountManager)
        if (account == null) {
            account = fallbackAccount() ?: return null
        }
        return accountManager.components[account]
    }

    /**
     * The only account, if there is exactly one account.
     */
    private fun fallbackAccount() = accountManager.accounts
            .takeIf { it.size == 1 }
            ?.get(0)
}
