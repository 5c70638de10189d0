/*
 * Parcelable request carrying only the id of the profile to share.
 */
package com.obnevio.everconnection.profile

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.android.parcel.Parcelize

@Keep
@Parcelize
data class ShareProfileRequest(
    val profileId: Int
):Parcelable
