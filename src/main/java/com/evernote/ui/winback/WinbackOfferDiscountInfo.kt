/*
 * Wrapper for the result object whose discountInfo onGetDiscountInfo reads.
 */
package com.evernote.ui.winback

import androidx.annotation.Keep

@Keep
data class WinbackOfferDiscountInfo(
    val discountInfo: WinbackOfferBaseStrategy?
)
