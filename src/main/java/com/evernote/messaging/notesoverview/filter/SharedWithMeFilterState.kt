/*
 * Holds the immutable screen state the fragment renders.
 */
package com.evernote.messaging.notesoverview.filter

import com.evernote.messaging.notesoverview.AttachmentSender

data class SharedWithMeFilterState(
    val attachmentSenders: List<AttachmentSender>, val showShowAllButton: Boolean) {
    companion object {
        /**
         * Has no senders and hides the button; Java sees it as default_.
         */
        @get:JvmName("default_")
        val DEFAULT = SharedWithMeFilterState(emptyList(), false)
    }
}
