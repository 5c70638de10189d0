/*
 * Holds a JSON response's status: text under "msg" and a numeric code under "code".
 */
package com.obnevio.supernote.paywall.model

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class CommonResponse(
  @SerializedName("msg")
  val message: String,
  @SerializedName("code")
  val code: Int
)
