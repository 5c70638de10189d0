@file:JvmName("AccountKt")

package com.evernote.android.account

/**
 * A personal context of a legacy business account can share its [Account.userId] with another
 * account. Use this property to retrieve a unique value. Otherwise if this is not a legacy business account, it's
 * simply an alias of [Account.userId].
 *
 * @return A unique integer to identify the account.
 */
val Account.userIdCompat: Int
    get() = if (isPersonalContext && isLegacyBusinessAccount) -userId else userId

/**
 * A Business account is, by default, not a paying account but only part of a paying account
 * so return true if this is a business account or if it is a paying personal account type.
 */
fun Account.isPayingUser() = accountType != AccountType.BASIC
