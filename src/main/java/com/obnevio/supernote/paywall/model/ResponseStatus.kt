/*
 * Names result codes: NONE is 0, and the error codes run from 12001 to 12005.
 */
package com.obnevio.supernote.paywall.model

enum class ResponseStatus(val code: Int) {
  NONE(0),
  TOKEN_ERROR(12001),
  PARAM_ERROR(12002),
  INTERNAL_ERROR(12003),
  SERVER_EXCEPTION(12004),
  REPEAT_TRIAL_ERROR(12005)
}
