package com.evernote.android.ce.javascript.initializers

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Stores data of a single limit block.
 *
 * @param code is the identifier for the Block.
 * @param name is the name of the block.
 * @param enName is the name of the block in English.
 * @param canUseModel indicates whether the model can be used.
 */
@Keep
data class SupernotePaywallBlockConfiguration(
    @SerializedName("code") val code: String,
    @SerializedName("name") val name: String,
    @SerializedName("enName") val enName: String,
    @SerializedName("canUseModel") val canUseModel: Boolean
)
