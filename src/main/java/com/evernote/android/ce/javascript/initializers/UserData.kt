/*
 * Parcelable record of an account's identity, auth tokens, service host and business details, so
 * it can be passed through Android parcels.
 */
package com.evernote.android.ce.javascript.initializers

import android.os.Parcelable
import com.evernote.android.account.AccountType
import kotlinx.android.parcel.Parcelize

@Parcelize
data class UserData(
        val shardId: String,
        val displayUsername: String,
        val userId: Int,
        val authToken: String,
        val serviceHost: String,
        val accountType: AccountType,
        val businessID: Int,
        val businessAuthToken: String,
        val isBusinessAdmin: Boolean
) : Parcelable {

    /**
     * Maps PRO to "PROFESSIONAL"; every other account type uses its enum constant name.
     */
    val accountTypeName: String
        get() = if (accountType == AccountType.PRO) "PROFESSIONAL" else accountType.name
}
