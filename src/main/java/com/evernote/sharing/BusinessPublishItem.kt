package com.evernote.sharing

import com.evernote.edam.type.SharedNotebookPrivilegeLevel

/**
 * Recipient list entry describing a notebook's publishing state within a business.
 */
data class BusinessPublishItem(val businessName: String, val isPublished: Boolean, val sharedPrivilegeLevel: SharedNotebookPrivilegeLevel?, val notebookDesc: String?, val canPublishToBusiness: Boolean) : NewSharingPresenter.RecipientItem<Unit> {
    /**
     * Constant view type: every business publish entry uses the same row type, 1, whatever its
     * field values.
     */
    override fun getViewType() = 1

    override fun getBackingData() {}
}
