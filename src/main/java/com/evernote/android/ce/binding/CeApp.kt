/*
 * The known apps, each with an id that matches its Moshi JSON name.
 */
package com.evernote.android.ce.binding

import com.squareup.moshi.Json

enum class CeApp(val id: String) {
    @Json(name = "ce")
    CE("ce"),

    @Json(name = "templatemanager")
    TEMPLATE_MANAGER("templatemanager"),

    @Json(name = "peso")
    PESO("peso")
}
