package com.evernote.ui.tiers.interstitial

/**
 * Convenience for data warehouse tracking event verbs.
 */
@JvmInline
value class EventActionVerb(val value: String)
