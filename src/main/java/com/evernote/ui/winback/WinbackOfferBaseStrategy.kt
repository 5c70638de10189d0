package com.evernote.ui.winback

import androidx.annotation.Keep

/**
 *
 * Describe need alert info
 */
@Keep
data class WinbackOfferBaseStrategy(
    val discountUrl: String,
    val discountImageUrl: String?,
    val groupName: String //用户grade 来区分
)
