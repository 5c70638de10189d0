/*
 * Lists a form submission's outcomes, serialized by Moshi as submitted or cancelled.
 */
package com.evernote.android.ce.binding

import com.squareup.moshi.Json

public enum class FormSubmitResult {
  @Json(name = "submitted") SUBMITTED,
  @Json(name = "cancelled") CANCELLED,
}
