package com.evernote.android.ce.javascript.initializers

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Stores paywall block information
 *
 * @param limit is the list of paywall data per service level.
 * @param highestServiceLevel is the user's highest service level.
 * @param freetrialStatus is the user's freetrial status.
 */
@Keep
data class SupernotePaywallInfo(
    @SerializedName("limit") val limit: List<SupernotePaywallData>,
    @SerializedName("highestServiceLevel") val highestServiceLevel: Int,
    @SerializedName("freetrialStatus") val freetrialStatus: Int
)
