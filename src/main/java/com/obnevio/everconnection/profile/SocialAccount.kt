/*
 * Parcelable social account whose mutable platform holds a ThirdPartyPlatform value string,
 * defaulting to UNKNOWN's, with account defaulting empty.
 */
package com.obnevio.everconnection.profile

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.android.parcel.Parcelize

@Keep
@Parcelize
data class SocialAccount(
    val contactId: Int = 0,
    // 平台渠道分类，详见 ThirdPartyPlatform
    var platform: String = ThirdPartyPlatform.UNKNOWN.value,
    // 具体的账号名称
    var account: String = ""
) : Parcelable
