/*
 * Builds the shortcut list for the current account and hands it to the view. loadData creates a
 * ShortcutsHelper, asks it for grouped items, and either tells the view to show its empty state or
 * passes the models built by fetchShortcutData to populateData. Every model field is read from the
 * helper by the item's offset. The helper set up in loadData must therefore exist before
 * fetchShortcutData runs.
 */
package com.obnevio.shortcut

import android.content.Context
import android.text.TextUtils
import androidx.annotation.DrawableRes
import com.evernote.android.room.types.ShortcutType
import com.evernote.client.AppAccount
import com.evernote.provider.NotebookUtil
import com.evernote.ui.helper.ShortcutsHelper
import com.evernote.util.Global
import com.obnevio.everconnection.R

class ShortcutListPresenter(context: Context, view: ShortcutListContract.View) : ShortcutListContract.Presenter {

    /**
     * Assigned only in loadData when the account has shortcuts; fetchShortcutData reads it, so
     * calling that before such a load throws UninitializedPropertyAccessException.
     */
    private lateinit var mHelper: ShortcutsHelper

    private val mView: ShortcutListContract.View = view

    private val mContext: Context = context

    fun fetchShortcutData(shortcutItemList: List<ShortcutsHelper.ShortcutItem>): ArrayList<ShortcutItemModel> {
        val modelList = ArrayList<ShortcutItemModel>()
        for (item in shortcutItemList) {
            val itemModel = ShortcutItemModel()
            // Each field is looked up by item.offset, so the items must come from this same
            // helper's groupBy result.
            itemModel.showIntent = mHelper.getShowIntent(item.offset)
            itemModel.guid = mHelper.getIdentifier(item.offset)
            itemModel.type = mHelper.getType(item.offset)
            itemModel.nb_restrictions = mHelper.getNotebookRestrictions(item.offset)
            itemModel.note_restrictions = mHelper.getNoteRestrictions(item.offset)
            itemModel.businessId = mHelper.getBusinessId(item.offset)
            itemModel.query = mHelper.getSearchQuery(item.offset)
            itemModel.iconRes = getChildIconResFromType(itemModel.type)
            itemModel.usn = mHelper.getUSN(item.offset)
            itemModel.linkedNotebookOriginalGuid = mHelper.getLinkedNotebookOriginalGuid(item.offset)
            itemModel.syncMode = mHelper.getSyncMode(item.offset)
            itemModel.notebookGuid = mHelper.getNotebookGuid(item.offset)
            // Trash shortcuts get fixed localized titles; other items without children use the
            // stored title, while items with children show their identifier instead.
            itemModel.title = if (itemModel.type == ShortcutType.TRASH) {
                mContext.getString(R.string.trash)
            } else if (itemModel.type == ShortcutType.BUSINESS_TRASH) {
                mContext.getString(R.string.business_trash)
            } else if (item.children == 0) {
                mHelper.getTitle(item.offset)
            } else {
                mHelper.getIdentifier(item.offset)
            }
            // Key defaults to guid; notebooks use notebookGuid instead, and saved searches use
            // their query text.
            itemModel.key = itemModel.guid
            if (itemModel.type == ShortcutType.NOTEBOOK) {
                itemModel.key = itemModel.notebookGuid
            } else if (itemModel.type == ShortcutType.TAG) {
                itemModel.key = itemModel.guid
            } else if (itemModel.type == ShortcutType.SAVED_SEARCH) {
                itemModel.key = itemModel.query
            }
            val linkedNotebookName = mHelper.getLinkedNotebookName(item.offset)
            // For example, a note shortcut with an empty title from a linked notebook named X gets
            // the note format string filled with X; other types, or a null notebook name, keep the
            // empty title.
            if (TextUtils.isEmpty(itemModel.title)) {
                // For a shortcut to a note or tag from linked NB
                // Set default text according to type if title is empty
                val formatString = if (itemModel.type == ShortcutType.NOTE) {
                    mContext.getString(R.string.shortcut_to_note_from_linked_nb)
                } else if (itemModel.type == ShortcutType.TAG) {
                    mContext.getString(R.string.shortcut_to_tag_from_linked_nb)
                } else {
                    null
                }
                if (formatString != null && linkedNotebookName != null) {
                    itemModel.title = String.format(formatString, linkedNotebookName)
                }
            }
            itemModel.isLinked = mHelper.isLinked(item.offset)
            // Shared status is set only for notebooks: business-linked ones check the
            // shared-notebook count and publishing, personal linked ones are always marked shared,
            // and non-linked ones compare the notebook's shared status.
            if (itemModel.type == ShortcutType.NOTEBOOK) {
                if (itemModel.isLinked) {
                    if (itemModel.businessId > 0) {
                        // business linked
                        itemModel.shared = Global.accountManager().account.notebooks().getNumberOfSharedNotebooks(itemModel.notebookGuid) > 0
                        itemModel.published = Global.accountManager().account.notebooks().isNotebookPublished(itemModel.notebookGuid)
                    } else {
                        // personal linked
                        itemModel.shared = true
                    }
                } else {
                    // non-linked
                    itemModel.shared = Global.accountManager().account.notebooks().getNotebookSharedStatus(itemModel.notebookGuid) == NotebookUtil.NotebookSharedStatus.SHARED
                }
            }
            modelList.add(itemModel)
        }
        return modelList
    }

    @DrawableRes
    fun getChildIconResFromType(itemType: ShortcutType?): Int {
        // A null or unlisted type yields 0 rather than a drawable id.
        if (itemType == null) return 0
        return when (itemType) {
            ShortcutType.NOTE -> R.drawable.redesign_vd_shortcut_note
            ShortcutType.STACK -> R.mipmap.ic_notebook_group
            ShortcutType.NOTEBOOK -> R.drawable.redesign_vd_shortcut_notebook
            ShortcutType.TAG -> R.drawable.redesign_vd_shortcut_tag
            ShortcutType.SAVED_SEARCH -> R.drawable.redesign_vd_shortcut_search
            ShortcutType.TRASH, ShortcutType.BUSINESS_TRASH -> R.drawable.redesign_vd_shortcut_trash
            else -> 0
        }
    }

    override fun destroy() {

    }

    override fun start() {
        loadData()
    }

    override fun loadData() {
        val account: AppAccount = Global.accountManager().account
        if (account.info().numberOfShortcuts > 0) {
            // A new helper is built on every load, replacing any earlier one; the second argument
            // is 1 in a business context and 0 otherwise.
            mHelper = ShortcutsHelper(account, if (account.isBusinessContext) {
                1
            } else {
                0
            })
            // If the list cannot be created, neither showEmptyUI nor populateData is called, so
            // the view keeps what it showed before.
            if (!mHelper.createList()) {
                return
            }
            val shortcutItemList = mHelper.groupBy()
            if (shortcutItemList.isEmpty()) {
                mView.showEmptyUI()
            } else {
                val modelList = fetchShortcutData(shortcutItemList)
                mView.populateData(modelList)
            }
        } else {
            // With no shortcuts the helper is never built, so mHelper stays unset.
            mView.showEmptyUI()
        }
    }

}
