package com.evernote.android.account

import com.evernote.android.account.service.ServiceInfo

interface Account {

    val authToken: String

    /**
     * Not unique when a legacy business account's personal context shares it; use userIdCompat to
     * identify an account.
     */
    val userId: Int

    val isPersonalContext: Boolean

    val isBusinessContext: Boolean

    val accountType: AccountType

    val serviceInfo: ServiceInfo

    /**
     * Returns the name of the user.
     */
    val userName: String

    /**
     * Returns the name of the business.
     */
    val businessName: String?

    /**
     * Whether this is a legacy business account.
     */
    val isLegacyBusinessAccount: Boolean
}
