/*
 * The two outcomes of submitting an action, which Moshi reads and writes as lowercase JSON
 * strings.
 */
package com.evernote.android.ce.binding

import com.squareup.moshi.Json

enum class ActionSubmitResult {
    @Json(name = "action")
    ACTION,

    @Json(name = "cancelled")
    CANCELLED
}
