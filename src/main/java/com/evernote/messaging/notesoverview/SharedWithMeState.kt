/*
 * Immutable snapshot of the screen emitted by the view model. The fragment maps each field into
 * its own subscription, and the nullable filter is wrapped so it can be emitted.
 */
package com.evernote.messaging.notesoverview

import com.evernote.messaging.notesoverview.filter.SharedWithMeFilterFragment

data class SharedWithMeState(
        val attachmentGroups: List<MessageAttachmentGroup>,
        val order: MessageAttachmentGroupOrder,
        val renderedFilterItem: SharedWithMeState.RenderedFilterItem,
        val showEmptyState: Boolean,
        val showFilterEmptyState: Boolean,
        val showFle: Boolean,
        val isContentLoading: Boolean) {

    data class RenderedFilterItem(val filterItem: SharedWithMeFilterFragment.ShareFilterItem?)
}
