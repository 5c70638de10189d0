package com.evernote.ui.note

/**
 * Shared extra key. Senders and readers must both use this constant.
 */
const val EXTRA_IS_HISTORY_NOTE = "EXTRA_IS_HISTORY_NOTE"
