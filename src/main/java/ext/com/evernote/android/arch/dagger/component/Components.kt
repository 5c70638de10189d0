/*
 * Reads the account-to-component map held by the account manager, which is reached through
 * AccountManagerComponent. findAccountComponent only indexes the map that findAccountComponents
 * returns.
 */
package ext.com.evernote.android.arch.dagger.component

import android.content.Context

import com.evernote.android.account.Account
import com.evernote.android.account.AccountManagerComponent
import com.evernote.android.arch.dagger.component.Components

/**
 * Gives null when the account has no entry in the map.
 */
fun <T> Components.findAccountComponent(context: Context, account: Account) =
        findAccountComponents<T>(context)[account]

/**
 * The cast to Map<Account, T> is unchecked, so T is not verified here. A mismatch shows up only
 * where a value is used.
 */
fun <T> Components.findAccountComponents(context: Context) =
        findAny(context, AccountManagerComponent::class.java).accountManager().components as Map<Account, T>
