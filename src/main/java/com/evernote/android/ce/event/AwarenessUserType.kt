/*
 * YX_USER has ordinal 0 and ANONYMITY has ordinal 1.
 */
package com.evernote.android.ce.event

/**
 * Kind of user present in a shared note: a signed-in user or an anonymous visitor. Sent by the editor
 * as the ordinal, so the order is fixed.
 */
enum class AwarenessUserType {
    YX_USER,
    ANONYMITY
}
