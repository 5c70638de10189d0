/*
 * Serializable wrapper for one integer code, kept from shrinking by @Keep.
 */
package com.obnevio.websocket.bean

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class TranslateLimitBean(
  val code: Int
) : Serializable {
}
