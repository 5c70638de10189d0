/*
 * Maps each account tier to its pricing title string resource and its mind map node limit. Both
 * functions throw IllegalArgumentException for any tier other than BASIC, PLUS, PREMIUM or PRO.
 */
package com.obnevio.mindmap.permission

import com.evernote.android.account.AccountType
import com.obnevio.everconnection.R

/**
 * 付费等级对应专属
 */

var accountTypeTitles = intArrayOf(R.string.pricing_basic, R.string.pricing_plus, R.string.pricing_premium, R.string.pricing_pro)

/**
 * 账户等级名称
 */
fun AccountType.getTitle(): Int {
    // Indexes into accountTypeTitles by position, so that array must keep the order basic, plus,
    // premium, pro.
    return when (this) {
        AccountType.BASIC -> accountTypeTitles[0]
        AccountType.PLUS -> accountTypeTitles[1]
        AccountType.PREMIUM -> accountTypeTitles[2]
        AccountType.PRO -> accountTypeTitles[3]
        else -> throw IllegalArgumentException()
    }
}

/**
 * 每个账户能创建的心得地图最大节点数
 */
fun AccountType.mindMapMaxNodes(): Int {
    return when (this) {
        AccountType.BASIC, AccountType.PLUS -> 20
        AccountType.PREMIUM -> 200
        // Returns -1 rather than a count, so callers must handle it before comparing node totals.
        AccountType.PRO -> -1
        else -> throw IllegalArgumentException()
    }
}
