/*
 * Flags saying which clicks to track; both are false unless set.
 */
package com.evernote.messages

data class TrackingInfo(
    val trackCtaClick: Boolean = false,
    val trackCloseButtonClick: Boolean = false
)
