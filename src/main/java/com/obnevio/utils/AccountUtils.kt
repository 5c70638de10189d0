package com.obnevio.utils

import com.evernote.client.AppAccount
import com.evernote.util.Global

object AccountUtils {

    enum class AccountType {
        BUSINESS_BUSINESS, // 企业账号
        BUSINESS_PERSIONAL, // 有企业账号的个人账号
        PERSIONAL, // 中国区个人账号
        EN // 国际区个人账号
    }

    val account: AppAccount
        get() = Global.accountManager().account

    /**
     * Checks run in this order. If the current account is business, the result is
     * BUSINESS_BUSINESS. If any signed-in account is business, it is BUSINESS_PERSIONAL. If the
     * current profile is China, it is PERSIONAL. Otherwise it is EN.
     */
    // Callers also read it through getAccountType().
    fun getAccountType(): AccountType = accountType

    val accountType: AccountType
        @JvmName("accountTypeValue")
        get() {
            var type = AccountType.EN
            if (account.isBusinessContext) {
                type = AccountType.BUSINESS_BUSINESS
            } else {
                var hasBusiness = false
                for (ac in Global.accountManager().accounts) {
                    if (ac.isBusinessContext) {
                        hasBusiness = true
                    }
                }
                if (hasBusiness) {
                    type = AccountType.BUSINESS_PERSIONAL
                } else {
                    if (account.info().isChinaProfile) {
                        type = AccountType.PERSIONAL
                    }
                }
            }
            return type
        }

    /**
     * Only PERSIONAL shows the mind map. EN falls into else and returns false.
     */
    // Callers also ask through isShowMindMap().
    fun isShowMindMap(): Boolean = isShowMindMap

    val isShowMindMap: Boolean
        @JvmName("isShowMindMapValue")
        get() {
            val accountType = accountType
            return when (accountType) {
                AccountType.BUSINESS_BUSINESS -> false
                AccountType.BUSINESS_PERSIONAL -> false
                AccountType.PERSIONAL -> true
                else -> false
            }
        }
}
