/*
 * Builds a bit mask of mind map features from the current account's tier and tests single feature
 * bits against it. Every call reads the account again, so nothing is cached.
 */
package com.obnevio.mindmap.permission

import com.evernote.android.account.AccountType
import com.evernote.util.Global

object MindMapPermission {
    enum class Permission(val value: Int) {
        PERMISSION_OUTLINE(1.shl(30)),
        PERMISSION_EXPORT_IMG(1.shl(29)),
        PERMISSION_NOTEBOOK_DIR(1.shl(28)),

    }

    fun getPermission(): Int {
        val accountType = Global.accountManager().account.accountType
        return when (accountType) {
            AccountType.PRO -> Permission.PERMISSION_OUTLINE.value
            else -> 0
        }.let {
            // Example: PREMIUM gives 0 | 1 shl 29 | 1 shl 28. PRO gets those bits plus 1 shl 30.
            // Every other tier gets 0.
            if (accountType == AccountType.PREMIUM || accountType == AccountType.PRO) {
                it or Permission.PERMISSION_EXPORT_IMG.value or Permission.PERMISSION_NOTEBOOK_DIR.value
            } else {
                return@let it
            }
        }
    }

    fun has(p: Permission): Boolean {
        // Infix and binds tighter than ==, so the mask is applied first and the result is then
        // compared to the one flag bit.
        return getPermission() and p.value == p.value
    }
}
