/*
 * Gathers the values used to set up the paywall web view, which Gson maps under the listed JSON
 * keys: trial status, a code, service level, locale, dark mode, discount and promo code strings
 * for the free trial and the paywall, trial period and levels.
 */
package com.obnevio.supernote.paywall.model

import androidx.annotation.Keep
import com.evernote.android.ce.javascript.initializers.SupernotePaywallData
import com.google.gson.annotations.SerializedName

/**
 * Several keys differ from the property names, for example freetrialStatus, discount, promoCode
 * and level, so each annotation sets the JSON key.
 */
@Keep
data class PaywallWebviewSetupInfo(
  @SerializedName("freetrialStatus")
  val freeTrialStatus: Int,
  @SerializedName("code")
  val code: String,
  @SerializedName("currentServiceLevel")
  val currentServiceLevel: Int,
  @SerializedName("locale")
  val locale: String,
  @SerializedName("darkmode")
  val darkmode: Boolean,
  @SerializedName("discount")
  val discountForFreeTrial: String,
  @SerializedName("promoCode")
  val promoCodeForFreeTrial: String,
  @SerializedName("discountForPaywall")
  val discountForPaywall: String,
  @SerializedName("promoCodeForPaywall")
  val promoCodeForPaywall: String,
  @SerializedName("freeTrialPeriod")
  val freeTrialPeriod: Long,
  @SerializedName("level")
  val level: List<SupernotePaywallData>
)
