/*
 * The display styles of a confirm alert, which Moshi reads and writes as lowercase strings.
 */
package com.evernote.android.ce.binding

import com.squareup.moshi.Json

enum class ConfirmAlertType {
    @Json(name = "normal")
    NORMAL,

    @Json(name = "destructive")
    DESTRUCTIVE
}
