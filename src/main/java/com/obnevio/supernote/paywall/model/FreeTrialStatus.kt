/*
 * Lists the free-trial phases, each paired with its integer code.
 */
package com.obnevio.supernote.paywall.model

enum class FreeTrialStatus(val code: Int) {
  USE_NOT_START(0),
  USING(1),
  USE_END(2)
}
