/*
 * Shows the user's shortcuts in a RecyclerView and lets them pick several at once to share or
 * remove. A presenter, created after the list is set up, fills the list through populateData or
 * switches to the empty screen through showEmptyUI. A long click or the edit menu item starts an
 * ActionMode on the toolbar. While it is active, a bottom panel with share and remove buttons sits
 * either in the host MainActivity or in this fragment's own placeholder. mData holds every row,
 * with each item's isSelect flag, and mSelectData holds the checked rows; the button states, the
 * action mode title and exitMultiSelectMode all read or reset these two lists together.
 */
package com.obnevio.shortcut

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.ActionMode
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.evernote.android.room.types.ShortcutType
import com.evernote.edam.messagestore.MessageAttachmentType
import com.evernote.messaging.MessageComposerIntent
import com.evernote.util.ColorUtil
import com.evernote.util.shortcuts.ShortcutDeletionTask
import com.obnevio.base.BaseFragment
import com.obnevio.everconnection.R
import com.obnevio.main.activity.MainActivity

class ShortcutListFragment : BaseFragment(), ShortcutListAdapter.OnItemClickListener,
    ShortcutListAdapter.OnSelectChangeListener,
    ShortcutListAdapter.OnItemLongClickListener, ShortcutListContract.View {

    /**
     * Every row currently listed; passed to the adapter by setData, and shortcuts are taken out of
     * it as their deletion tasks complete.
     */
    private var mData = arrayListOf<ShortcutItemModel>()
    /**
     * Checked rows in the order they were checked; its size drives the action mode title and which
     * bottom buttons are enabled.
     */
    private var mSelectData = arrayListOf<ShortcutItemModel>()

    /**
     * True while multi-select is active; the toolbar navigation click reads it to leave selection
     * in the adapter.
     */
    private var mSelectMode = false
    /**
     * Assigned only in onCreateActionMode from the inflated bottom panel, so refreshBtnStatus must
     * not run before the action mode has been created.
     */
    private lateinit var mShareBtn: TextView
    private lateinit var mRemoveBtn: TextView
    private lateinit var mAdapter: ShortcutListAdapter
    private lateinit var mPresenter: ShortcutListContract.Presenter
    /**
     * Stays null until onPrepareOptionsMenuInternal runs, which is why refreshMenuItem and
     * showEmptyUI check it first.
     */
    private var mMenuEdit: MenuItem? = null

    override fun getDialogId(): Int = 0

    override fun getFragmentName(): String = TAG

    override fun getOptionMenuResId() = R.menu.redesign_menu_shortcut

    override fun getTitleText() = resources.getString(R.string.shortcuts)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.redesign_fragment_shortcut, container, false)
    }

    /**
     * Order matters: refreshNavigationIcon needs the toolbar, and presenter callbacks such as
     * populateData use mAdapter, so the adapter is built before the presenter starts.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initToolbar()
        initView()
        initData()
    }

    override fun onDestroy() {
        // mPresenter is lateinit and assigned in initData, which runs from onViewCreated.
        mPresenter.destroy()
        super.onDestroy()
    }

    override fun onItemClicked(position: Int) {
    }

    /**
     * Enters multi-select without checking the pressed row; returning true consumes the long
     * press.
     */
    override fun onItemLongClicked(position: Int): Boolean {
        mSelectMode = true
        startMultiSelectMode()
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // With no rows the edit item does nothing and returns false, matching its gray color from
        // refreshMenuItem.
        if (R.id.shortcut_edit == item.itemId) {
            if (mData == null || mData.isEmpty()) {
                return false
            }
            startMultiSelectMode()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Caches the edit item so its color can follow the list: green when there are rows, gray when
     * there are none.
     */
    override fun onPrepareOptionsMenuInternal(menu: Menu?) {
        super.onPrepareOptionsMenuInternal(menu)
        menu?.let {
            mMenuEdit = menu.findItem(R.id.shortcut_edit)
            refreshMenuItem()
        }
    }

    /**
     * position indexes mData. The flag and membership in mSelectData change together, and removal
     * matches by equality. For example, checking two rows makes the title read 2 and gray out
     * share, because share needs exactly one row.
     */
    override fun onSelectChange(position: Int, select: Boolean) {
        if (mData == null || mData.isEmpty()) {
            return
        }
        val shortcutItemModel = mData[position]
        if (select) {
            shortcutItemModel.isSelect = select
            mSelectData.add(shortcutItemModel)
        } else {
            mSelectData.remove(shortcutItemModel)
            shortcutItemModel.isSelect = select
        }
        mData[position] = shortcutItemModel
        refreshBtnStatus()
        mActivity.setActionModeTitle(getString(R.string.selected_n, mSelectData.size))
    }

    /**
     * Copies the presenter's rows into the existing mData instance, so the adapter and
     * removeShortcut keep working on the same list.
     */
    override fun populateData(data: ArrayList<ShortcutItemModel>) {
        mData.clear()
        mData.addAll(data)
        mAdapter.setData(mData)
    }

    /**
     * Shows the empty holder with the shortcut image and title and hides its icon and body text.
     * If the menu is already prepared, the edit item is recolored gray.
     */
    override fun showEmptyUI() {
        requireView().findViewById<LinearLayout>(R.id.empty_list_holder).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.empty_list_icon).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.empty_list_image_view).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.empty_list_title).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.empty_list_text).visibility = View.GONE
        requireView().findViewById<ImageView>(R.id.empty_list_image_view).setImageResource(R.drawable.redesign_shortcut_empty)
        requireView().findViewById<TextView>(R.id.empty_list_title).text =
            getString(R.string.redesign_empty_shortcut)
        if(mMenuEdit != null){
            refreshMenuItem()
        }
    }

    /**
     * When MainActivity hosts the fragment, the panel lives in the activity; otherwise the local
     * placeholder is emptied and hidden.
     */
    private fun hideBottomPanel() {
        if (mActivity is MainActivity) {
            (mActivity as MainActivity).hideCustomBottomView()
        } else {
            if (requireView().findViewById<LinearLayout>(R.id.shortcut_bottom_placeholder).childCount > 0) {
                requireView().findViewById<LinearLayout>(R.id.shortcut_bottom_placeholder)
                    .removeAllViews()
            }
            requireView().findViewById<LinearLayout>(R.id.shortcut_bottom_placeholder).visibility =
                View.GONE
        }
    }

    private fun initData() {
        mPresenter = ShortcutListPresenter(mActivity, this)
        mPresenter.start()
    }

    /**
     * The adapter receives the current mSelectMode, which is false on a fresh view.
     */
    private fun initView() {
        requireView().findViewById<RecyclerView>(R.id.shortcut_list).layoutManager =
            LinearLayoutManager(mActivity)
        mAdapter = ShortcutListAdapter(mActivity, this, mSelectMode)
        requireView().findViewById<RecyclerView>(R.id.shortcut_list).adapter = mAdapter
    }

    private fun initToolbar() {
        toolbar = requireView().findViewById(R.id.shortcut_toolbar)
        refreshNavigationIcon()
        // Outside multi-select this click does nothing; inside it, the flag is cleared and the
        // adapter leaves select mode.
        toolbar.setNavigationOnClickListener {
            if (mSelectMode) {
                mSelectMode = !mSelectMode
                mAdapter.setSelectMode(mSelectMode)
            }
        }
    }

    /**
     * Only replaces an icon the toolbar already has: none under MainActivity, a green back arrow
     * elsewhere. A toolbar without an icon keeps none.
     */
    private fun refreshNavigationIcon() {
        if (toolbar.navigationIcon != null) {
            if (mActivity is MainActivity) {
                toolbar.navigationIcon = null
            } else {
                toolbar.navigationIcon = resources.getDrawable(R.drawable.ic_back_green)
            }
        }
    }

    private fun showBottomPanel(bottomView: View) {
        if (mActivity is MainActivity) {
            (mActivity as MainActivity).showCustomBottomView(bottomView)
        } else {
            if (requireView().findViewById<LinearLayout>(R.id.shortcut_bottom_placeholder).childCount > 0) {
                requireView().findViewById<LinearLayout>(R.id.shortcut_bottom_placeholder)
                    .removeAllViews()
            }
            // A View can have only one parent, so the panel is detached first; otherwise addView
            // would throw IllegalStateException.
            if (bottomView.parent != null) {
                (bottomView.parent as ViewGroup).removeView(bottomView)
            }
            requireView().findViewById<LinearLayout>(R.id.shortcut_bottom_placeholder)
                .addView(bottomView)
            requireView().findViewById<LinearLayout>(R.id.shortcut_bottom_placeholder).visibility =
                View.VISIBLE
        }
    }

    /**
     * Drives the toolbar action mode: it reuses the options menu, builds the bottom panel on
     * creation and resets the selection whenever the mode ends.
     */
    private val mActionModeCallback: ActionMode.Callback = object : ActionMode.Callback {
        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            // Registers the mode with the activity so exitMultiSelectMode can close it through
            // dismissActionMode.
            mActivity.setActionMode(mode)
            mode.menuInflater.inflate(R.menu.redesign_menu_shortcut, menu)
            mode.title = resources.getString(R.string.selected_n, mSelectData.size)
            val bottomView =
                layoutInflater.inflate(R.layout.redesign_shortcut_multi_select_layout, null)
            bottomView.layoutParams =
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            // These assignments must happen before refreshBtnStatus reads the buttons.
            mShareBtn = bottomView.findViewById(R.id.btn_shortcut_share)
            mRemoveBtn = bottomView.findViewById<TextView>(R.id.btn_shortcut_remove)
            mRemoveBtn.setOnClickListener { removeShortcut() }
            showBottomPanel(bottomView)
            // Sharing opens the composer, then leaves multi-select and clears the selection.
            mShareBtn?.setOnClickListener(View.OnClickListener {
                shareNotebook()
                exitMultiSelectMode()
                return@OnClickListener
            })
            return true
        }

        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
            // Inside the action mode the edit item appears as green "done" text.
            val edit = menu.findItem(R.id.shortcut_edit)
            val text = resources.getString(R.string.done)
            val greenDoneColor = resources.getColor(R.color.redesign_color_green)
            updateMenuItemTextColor(greenDoneColor, text, edit)
            return true
        }

        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            // Tapping done ends multi-select; returning false reports the click as not consumed.
            if (R.id.shortcut_edit == item.itemId) {
                exitMultiSelectMode()
            }
            return false
        }

        // Closing the mode by any route lands here, so exitMultiSelectMode can run a second time
        // after share or done.
        override fun onDestroyActionMode(mode: ActionMode) {
            exitMultiSelectMode()
        }
    }

    /**
     * The flag and adapter switch before the action mode starts. refreshBtnStatus runs last, so
     * both buttons reflect the current selection and are gray when nothing is checked.
     */
    private fun startMultiSelectMode() {
        mSelectMode = true
        mAdapter.setSelectMode(true)
        toolbar.startActionMode(mActionModeCallback)
        refreshBtnStatus()
    }

    /**
     * Closes the mode, restores the icon and hides the panel first. With an empty list it shows
     * the empty UI and returns without touching the adapter; otherwise it clears every selection
     * and redraws the rows.
     */
    private fun exitMultiSelectMode() {
        mActivity.dismissActionMode()
        refreshNavigationIcon()
        hideBottomPanel()
        mSelectMode = false
        if (mData == null || mData.isEmpty()) {
            showEmptyUI()
            return
        }
        mSelectData?.let {
            if (!it.isEmpty()) {
                mSelectData.clear()
            }
        }
        for (shortcutItemModel in mData) {
            if (shortcutItemModel.isSelect) {
                shortcutItemModel.isSelect = false
            }
        }
        mAdapter.setSelectMode(mSelectMode)
        mAdapter.setData(mData)
    }

    /**
     * Share is enabled only when exactly one NOTEBOOK row is checked, so two notebooks or a single
     * stack leave it gray and disabled. Remove is enabled for any non-empty selection.
     */
    private fun refreshBtnStatus() {

        val share = resources.getDrawable(R.drawable.redesign_vd_shortcut_share)
        var isShareEnable = false
        if (mSelectData.size == 1) {
            if (mSelectData[0].type == ShortcutType.NOTEBOOK) {
                isShareEnable = true
            }
        }
        if (isShareEnable) {
            ColorUtil.applyColorFilter(
                share,
                resources.getColor(R.color.redesign_shortcut_color_clickable)
            )
        } else {
            ColorUtil.applyColorFilter(
                share,
                resources.getColor(R.color.gray_cc)
            )
        }
        mShareBtn.setCompoundDrawablesWithIntrinsicBounds(null, share, null, null)
        mShareBtn?.isClickable = isShareEnable
        mShareBtn?.isEnabled = isShareEnable

        val remove = resources.getDrawable(R.drawable.redesign_vd_shortcut_remove)
        var isRemoveEnable = false
        if (mSelectData.size > 0) {
            isRemoveEnable = true
        }
        if (isRemoveEnable) {
            ColorUtil.applyColorFilter(
                remove,
                resources.getColor(R.color.redesign_shortcut_color_clickable)
            )
        } else {
            ColorUtil.applyColorFilter(
                remove,
                resources.getColor(R.color.gray_cc)
            )
        }
        mRemoveBtn.setCompoundDrawablesWithIntrinsicBounds(null, remove, null, null)
        mRemoveBtn?.isClickable = isRemoveEnable
        mRemoveBtn?.isEnabled = isRemoveEnable
    }

    /**
     * Keeps the item's existing title text and changes only its color: green when mData has rows,
     * gray when it is empty.
     */
    private fun refreshMenuItem(){
        if (mMenuEdit == null) {
            return
        }
        var isEdit = false
        if (mData != null && !mData.isEmpty()) {
            isEdit = true
        }
        updateMenuItemTextColor(
            resources.getColor(if (isEdit) R.color.redesign_color_green else R.color.gray_cc),
            mMenuEdit!!.title.toString(),
            mMenuEdit!!
        )
    }

    /**
     * Does nothing unless exactly one notebook is checked. The business flag comes from businessId
     * > 0, so an id of 0 gives false.
     */
    private fun shareNotebook() {
        if (mSelectData.size == 1) {
            val shortcutItemModel = mSelectData[0]
            if (shortcutItemModel.type == ShortcutType.NOTEBOOK) {
                val intent = MessageComposerIntent.MessageComposerIntentBuilder(mActivity)
                    .setIsNewThread(true)
                    .setAttachmentType(MessageAttachmentType.NOTEBOOK.value)
                    .setAttachmentTitle(shortcutItemModel.title)
                    .setNotebookGuid(shortcutItemModel.notebookGuid)
                    .setIsLinked(shortcutItemModel.isLinked)
                    .setIsBusiness(shortcutItemModel.businessId > 0)
                    .build()
                mActivity.startActivity(intent)
            }
        }
    }

    /**
     * Walks a copy because each completion callback removes the item from mSelectData. count
     * counts finished deletions; with three rows checked, multi-select ends only after the third
     * callback.
     */
    private fun removeShortcut() {
        if (mSelectData == null || mSelectData.isEmpty()) {
            return
        }
        val tmpSelectData: MutableList<ShortcutItemModel> =
            ArrayList<ShortcutItemModel>()
        tmpSelectData.addAll(mSelectData)
        var count = 0
        for (childItem in tmpSelectData) {
            // A linked-notebook guid is passed only for linked items whose type is neither
            // NOTEBOOK nor STACK; every other case passes null.
            val linkedNbGuid =
                if (childItem.type === ShortcutType.NOTEBOOK || childItem.type
                    == ShortcutType.STACK || !childItem.isLinked
                ) null else childItem.linkedNotebookOriginalGuid
            val removeTask = ShortcutDeletionTask(
                mActivity, account,
                childItem.type,
                childItem.guid, linkedNbGuid, false
            , object : com.evernote.util.ShortcutUtils.ShortcutModifiedListener { override fun shortcutModificationComplete() {
                // Each finished deletion drops its item from both lists, so the rows and the
                // selection shrink together.
                mData?.let {
                    it.remove(childItem)
                    mSelectData.remove(childItem)
                    count++
                    if (count == tmpSelectData.size) {
                        exitMultiSelectMode()
                    }
                }
            } })
            removeTask.execute()
        }
    }

    /**
     * color holds a resolved color value, as returned by getColor, not a resource id. An empty
     * or null title leaves the item unchanged.
     */
    private fun updateMenuItemTextColor(color: Int, title: String?, menuItem: MenuItem) {
        if (TextUtils.isEmpty(title)) {
            return
        }
        // The span runs from 0 to the title length, and SPAN_EXCLUSIVE_EXCLUSIVE keeps text
        // inserted at either edge uncolored.
        val spannableStringBuilder = SpannableStringBuilder(title)
        // 给整段标题文字设置前景色
        spannableStringBuilder.setSpan(
            ForegroundColorSpan(color),
            0,
            title!!.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        menuItem.title = spannableStringBuilder
    }

    companion object {
        /**
         * Fully qualified class name, returned by getFragmentName.
         */
        val TAG = ShortcutListFragment::class.java.name
    }
}
