/*
 * Gson maps a paywall JSON response onto this class: a nested status object, the trial status,
 * start and end times, the trial period and a list of paywall entries.
 */
package com.obnevio.supernote.paywall.model

import androidx.annotation.Keep
import com.evernote.android.ce.javascript.initializers.SupernotePaywallData
import com.google.gson.annotations.SerializedName

/**
 * freeTrialStatus is the only mutable property, so it can be reassigned after parsing; it is a
 * plain Int.
 */
@Keep
data class PaywallInfo(
  @SerializedName("commonResponse")
  val commonResponse: CommonResponse,
  @SerializedName("freeTrialStatus")
  var freeTrialStatus: Int,
  @SerializedName("startTime")
  val startTime: Long,
  @SerializedName("endTime")
  val endTime: Long,
  @SerializedName("freeTrialPeriod")
  val freeTrialPeriod: Long,
  @SerializedName("data")
  val paywallData: List<SupernotePaywallData>
)
