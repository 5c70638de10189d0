/*
 * Maps JavaScript notification names to enum constants and marks which of them count as sensitive.
 */
package com.evernote.android.ce.event

enum class CeNotification(private val jsEventName: String) {
    STYLE_CHANGED("styleChanged"),
    CLICKED("clicked"),
    OPEN_LINK("openLink"),
    SHOW_OPTIONS("showOptions"),
    PASTE_REQUESTED("pasteRequested"),
    FOCUS_CHANGED("focusChanged"),
    RESOURCES_CHANGED("resourcesChanged"),
    DECRYPT("decrypt"),
    REQUEST_AUTH("requestAuth"),
    SAVE_IN_CACHE("saveInCache"),
    GET_FROM_CACHE("getFromCache"),
    LINK_INSERT_RESULT("linkInsertResult"),
    TEMPLATE_ANALYTICS("analytics"),
    APPLY_SUPER_TEMPLATE("applyTemplate");

    /**
     * True for 7 of the 14 constants, for example DECRYPT and REQUEST_AUTH; STYLE_CHANGED is
     * false.
     */
    val isSensitive get() = SENSITIVE_NOTIFICATIONS.contains(this)

    companion object {
        // Uses an exact-match lookup, so an unknown or differently cased name returns null.
        fun fromEventName(eventName: String) = lookup[eventName]
        private val SENSITIVE_NOTIFICATIONS = setOf(
            SAVE_IN_CACHE,
            GET_FROM_CACHE,
            LINK_INSERT_RESULT,
            OPEN_LINK,
            DECRYPT,
            SHOW_OPTIONS,
            REQUEST_AUTH
        )
        // The jsEventName values are distinct, so no constant is shadowed in this map.
        private val lookup = values().associateBy { it.jsEventName }
    }
}
