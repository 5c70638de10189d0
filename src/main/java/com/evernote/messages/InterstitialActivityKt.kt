/*
 * Intent extra helpers that carry the offer code and the optional monthly and yearly Price values
 * from the launcher to InterstitialActivity. Prices are stored as Serializable extras and read
 * back with a nullable cast.
 */
@file:JvmName("InterstitialActivityKt")

package com.evernote.messages

import android.content.Intent

import com.evernote.billing.prices.Price

private const val OFFER_CODE_INTENT_EXTRA = "OFFER_CODE_INTENT_EXTRA"

private const val MONTHLY_PRICE_INTENT_EXTRA = "MONTHLY_PRIBillingPresentationExperimentCE_INTENT_EXTRA"

private const val YEARLY_PRICE_INTENT_EXTRA = "YEARLY_PRICE_INTENT_EXTRA"

/**
 * Returns an empty string rather than null when the extra is absent.
 */
fun Intent.getOfferCode(): String = getStringExtra(OFFER_CODE_INTENT_EXTRA) ?: ""

fun Intent.setOfferCode(offerCode: String) {
    putExtra(OFFER_CODE_INTENT_EXTRA, offerCode)
}

fun Intent.getMonthlyPrice() = getSerializableExtra(MONTHLY_PRICE_INTENT_EXTRA) as Price?

fun Intent.setMonthlyPrice(price: Price?) {
    putExtra(MONTHLY_PRICE_INTENT_EXTRA, price)
}

fun Intent.getYearlyPrice() = getSerializableExtra(YEARLY_PRICE_INTENT_EXTRA) as Price?

fun Intent.setYearlyPrice(price: Price?) {
    putExtra(YEARLY_PRICE_INTENT_EXTRA, price)
}
