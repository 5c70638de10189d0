/*
 * Sealed set of user actions on the shared-with-me overview: sort direction, sort kind, item taps,
 * refresh, filter choice and search, so a `when` over them can be exhaustive.
 */
package com.evernote.messaging.notesoverview

import com.evernote.messaging.SharedWithMeItem
import com.evernote.messaging.notesoverview.filter.SharedWithMeFilterFragment

sealed class SharedWithMeUiEvent {

    data class ChangeSortOrder(val reverse: Boolean) : SharedWithMeUiEvent()

    data class ChangeOrderType(val orderType: MessageAttachmentGroup.OrderType) : SharedWithMeUiEvent()

    data class ItemClick(val item: SharedWithMeItem) : SharedWithMeUiEvent()

    /**
     * Carries no data, so it is a single shared object rather than a data class.
     */
    object ForceRefresh : SharedWithMeUiEvent()

    data class ChangeFilterItem(val filterItem: SharedWithMeFilterFragment.ShareFilterItem) : SharedWithMeUiEvent()

    data class RunSearch(val searchTerm: String) : SharedWithMeUiEvent()
}
