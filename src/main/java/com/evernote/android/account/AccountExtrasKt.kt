@file:JvmName("AccountExtrasKt")

package com.evernote.android.account

import android.content.Intent
import android.os.Bundle

import com.evernote.android.account.AccountExtras.EXTRA_ACCOUNT_ID

/**
 * 0 is invalid for the account manager, a valid account id in this manager can't be 0. It's possible that
 * [getAccount] returns null since [Intent.getIntExtra] returned 0.
 *
 * @return The account this [Intent] is referencing with [Intent.putAccount].
 */
fun Intent.getAccount(accountManager: AccountManager): Account? = getAccountForId(getIntExtra(EXTRA_ACCOUNT_ID, 0), accountManager)

/**
 * An id of 0 means the extra is absent, since both getters default to 0, so no lookup is made.
 */
private fun getAccountForId(id: Int, accountManager: AccountManager): Account? =
    when (id) {
        0 -> null
        else -> accountManager.accounts.firstOrNull { it.userIdCompat == id }
    }

/**
 * A null account removes the key, so an id from an earlier call is not kept. Returns this intent
 * for chaining.
 */
fun Intent.putAccount(account: Account?) = apply {
    if (account != null) {
        putExtra(EXTRA_ACCOUNT_ID, account.userIdCompat)
    } else {
        removeExtra(EXTRA_ACCOUNT_ID)
    }
}

/**
 * @return The account this [Bundle] is referencing with [Bundle.putAccount].
 */
fun Bundle.getAccount(accountManager: AccountManager): Account? = getAccountForId(getInt(EXTRA_ACCOUNT_ID, 0), accountManager)

/**
 * Same rule as for intents: null clears the stored id.
 */
fun Bundle.putAccount(account: Account?) {
    if (account != null) {
        putInt(EXTRA_ACCOUNT_ID, account.userIdCompat)
    } else {
        remove(EXTRA_ACCOUNT_ID)
    }
}
