/*
 * Maps an account's service level onto the account type used by the Android account code.
 */
@file:JvmName("ServiceLevelKt")

package ext.com.evernote.edam.type

import com.evernote.android.account.AccountType
import com.evernote.edam.type.ServiceLevel

/**
 * The when has no else branch, so any new ServiceLevel constant must be mapped here.
 */
fun ServiceLevel.toAccountType(): AccountType =
    when (this) {
        // PLUS_MINUS has no account type of its own and is reported as BASIC.
        ServiceLevel.BASIC, ServiceLevel.PLUS_MINUS -> AccountType.BASIC
        ServiceLevel.PLUS -> AccountType.PLUS
        ServiceLevel.PREMIUM -> AccountType.PREMIUM
        ServiceLevel.BUSINESS -> AccountType.BUSINESS
        ServiceLevel.PRO -> AccountType.PRO
    }
