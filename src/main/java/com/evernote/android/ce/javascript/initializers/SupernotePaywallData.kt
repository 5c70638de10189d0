package com.evernote.android.ce.javascript.initializers

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Stores Supernote Paywall data for a specific service level.
 *
 * @param serviceLevel is the value that determines the user's subscription level.
 * @param blockDataList is the list of block configurations for this service level.
 */
@Keep
data class SupernotePaywallData(
    @SerializedName("serviceLevel") val serviceLevel: Int,
    @SerializedName("data") val blockDataList: List<SupernotePaywallBlockConfiguration>
)
