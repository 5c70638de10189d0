/*
 * Two presence states: ON_LINE has ordinal 0 and OFF_LINE has ordinal 1.
 */
package com.evernote.android.ce.event

/**
 * Presence of a user in a shared note. Sent by the editor as the ordinal, so the order is fixed.
 */
enum class AwarenessStatus {
    ON_LINE,
    OFF_LINE
}
