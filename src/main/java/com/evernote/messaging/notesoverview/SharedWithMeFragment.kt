package com.evernote.messaging.notesoverview

const val GA_NAME = "MessageNotesOverview"

/**
 * Request code that identifies the sort-order result when it comes back.
 */
const val REQ_SORT_ORDER = 6129
