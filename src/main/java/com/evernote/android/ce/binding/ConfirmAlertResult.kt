/*
 * The outcomes of a confirm alert, which Moshi serializes as lowercase strings.
 */
package com.evernote.android.ce.binding

import com.squareup.moshi.Json

enum class ConfirmAlertResult {
    @Json(name = "confirmed")
    CONFIRMED,

    @Json(name = "cancelled")
    CANCELLED
}
