/*
 * Lists the account tiers and their lowercase string names; only PRO maps to a different word,
 * "professional".
 */
package com.evernote.android.account

enum class AccountType {
    BASIC, PLUS, PREMIUM, BUSINESS, PRO;

    fun toStringValue(): String =
            when (this) {
                BASIC -> "basic"
                PLUS -> "plus"
                PREMIUM -> "premium"
                BUSINESS -> "business"
                PRO -> "professional"
            }
}
