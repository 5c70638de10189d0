/*
 * Top-level JSON reply that doRequest parses with Gson into this.
 */
package com.evernote.ui.winback

import androidx.annotation.Keep

@Keep
data class WinbackOfferResponse(
    val result: WinbackOfferDiscountInfo?
)
