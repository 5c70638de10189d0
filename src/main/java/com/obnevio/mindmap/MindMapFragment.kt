/*
 * Hosts a mind map editor inside a rich-text composer web view and switches it between mind map
 * and outline display modes. Events from the editor (toolbar status, node clicks, link opens, mode
 * changes and paywall triggers) arrive through CommonEventHandler and are routed to the popup menu
 * controllers, the paywall or the view model. MindMapViewModel holds the display mode and toolbar
 * state. LiveData observers set up in onViewCreated push that state into MindMapToolBar and
 * invalidate the options menu, and prepareOptionMenuItem reads the mode back to choose icons. The
 * theme and account type go to the editor as JavaScript commands through the composer bridge, and
 * they are sent again after each content load. viewModel must exist from onCreate, and the toolbar
 * from onViewCreated, before any event or menu callback uses them.
 */
package com.obnevio.mindmap

import android.annotation.SuppressLint
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.widget.PopupWindow

import androidx.annotation.DrawableRes
import androidx.appcompat.view.menu.ActionMenuItemView
import androidx.core.graphics.drawable.DrawableCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.lifecycleScope

import com.evernote.android.ce.event.MindMapModeChangedEvent
import com.evernote.android.ce.event.MindMapPayWallEvent
import com.evernote.android.ce.event.MindMapToolbarStatusEvent
import com.evernote.android.ce.event.NodeClickEvent
import com.evernote.android.ce.event.OpenNodeLinkEvent
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand
import com.evernote.note.composer.richtext.ce.exec
import com.evernote.publicinterface.thirdpartyapps.ContentClass
import com.evernote.ui.note.CeNoteFragment
import com.obnevio.everconnection.R
import com.obnevio.mindmap.analytics.MindMapAnalytics
import com.obnevio.mindmap.export.MindMapExporter
import com.obnevio.mindmap.guide.MindMapGuideController
import com.obnevio.mindmap.link.MindMapLinkClickMenuController
import com.obnevio.mindmap.nodemenu.MindMapNodeClickMenuController
import com.obnevio.mindmap.paywall.MindMapPayWall
import com.obnevio.mindmap.permission.MindMapPermission
import com.obnevio.mindmap.toolbar.MindMapToolBar
import com.obnevio.note.composer.richtext.ce.event.CommonEventHandler
import com.obnevio.utils.AccountUtils
import com.obnevio.utils.AccountUtils.AccountType
import com.obnevio.utils.DarkModeUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class MindMapFragment : CeNoteFragment() {

    companion object {

        /**
         * Argument key for the entry source. onViewCreated reads it to label the
         * "click_new_mindmap" analytics event.
         */
        const val PARAM_FROM = "from"

        fun newInstance(from: String?): MindMapFragment {

            val fragment = MindMapFragment()

            // A null or empty source leaves arguments unset, so the analytics label keeps its
            // default "create_list".
            if (!from.isNullOrEmpty()) {
                val arg = Bundle().apply {
                    putString(PARAM_FROM, from)
                }
                fragment.arguments = arg
            }

            return fragment
        }
    }

    /**
     * Becomes false after the first setRichTextSuccess, so the switch-mode guide is attempted at
     * most once per fragment instance.
     */
    private var isFirstSetRichTextSuccess = true
    /**
     * Built in onViewCreated. Calling clearCurNodeLink before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mindMapToolBar: MindMapToolBar
    /**
     * Assigned in onCreate, so every reader must run after fragment creation.
     */
    lateinit var viewModel: MindMapViewModel

    /**
     * The export and toggle items return true without calling super. The three sharing items only
     * get an analytics event and then fall through to super like every other item.
     */
    override fun handleMenuItem(item: MenuItem?): Boolean {
        if (item?.itemId == R.id.export_to_img) {
            // Without export permission, an EXPORT_MAP paywall is shown instead of the export.
            if (MindMapPermission.has(MindMapPermission.Permission.PERMISSION_EXPORT_IMG)) {
                MindMapAnalytics.analyticsEvent(this, "click_export_image") {
                    label = ""
                }
                MindMapExporter.exportAsImage(mEditTextContent as RichTextComposerCe)
            } else {
                MindMapPayWall.show(
                    parentFragmentManager,
                    MindMapPayWall.Type.EXPORT_MAP,
                    guid
                )
            }
            return true
        }
        if (item?.itemId == R.id.mindmap_toggle) {
            // The event name describes the target mode: clicking while in OUTLINE switches to the
            // mind map.
            if (viewModel.displayModeData.value == DisplayMode.OUTLINE) {
                MindMapAnalytics.analyticsEvent(this, "click_topbar_switch_mindmap") {
                    category = "mindmap"
                }
            } else {
                MindMapAnalytics.analyticsEvent(this, "click_topbar_switch_outline") {
                    category = "mindmap"
                }
            }
            (mEditTextContent as RichTextComposerCe).mBridge?.run {
                viewModel.toggleModel(this)
            }
            return true
        }
        // Maps each sharing item to an event name. Any other item yields null and skips logging.
        // Inside apply, this is the name, so the fragment is passed explicitly.
        when (item?.itemId) {
            R.id.note_view_send -> "click_publish"
            R.id.note_view_share -> "click_share_note_publicly"
            R.id.note_view_work_chat -> "click_share_note"
            else -> null
        }?.apply {
            MindMapAnalytics.analyticsEvent(this@MindMapFragment, this) {
                // The category follows the current display mode and is empty while the mode is
                // unset.
                this.category = when {
                    viewModel.displayModeData.value == DisplayMode.OUTLINE -> "mindmap_outline"
                    viewModel.displayModeData.value == DisplayMode.MINDMAP -> "mindmap_editor"
                    else -> ""
                }
            }
        }

        return super.handleMenuItem(item)
    }

    /**
     * Needs onViewCreated to have built the toolbar.
     */
    fun clearCurNodeLink() {
        mindMapToolBar.clearCurLink()
    }

    @SuppressLint("ClickableViewAccessibility")
    fun initListener() {

        // When hidden is true, any open node and link menus are dismissed first. A null or false
        // hidden leaves them open. The status then reaches MindMapToolBar through the
        // toolBarItemState observer.
        CommonEventHandler.listen(MindMapToolbarStatusEvent::class.java, this).onEvent {
            if (it.hidden == true) {
                MindMapNodeClickMenuController.dismissShowingNodeMenu()
                MindMapLinkClickMenuController.dismissShowingLinkMenu()
            }
            viewModel.updateToolbar(it)
        }

        CommonEventHandler.listen(NodeClickEvent::class.java, this).onEvent {
            // Raw coordinates are passed on; showNodeClickPopupMenu does the null checks and
            // scaling.
            showNodeClickPopupMenu(it.x, it.y, it.width, it.canCut)
        }
        CommonEventHandler.listen(OpenNodeLinkEvent::class.java, this).onEvent {
            // In edit mode a link click shows a menu of actions; otherwise the link opens
            // directly.
            if (isInEditMode()) {
                MindMapLinkClickMenuController.showLinkClickMenu(this, it, (mEditTextContent as RichTextComposerCe))
            } else {
                MindMapLinkClickMenuController.openLink(this, it, (mEditTextContent as RichTextComposerCe))
            }
        }
        CommonEventHandler.listen(MindMapModeChangedEvent::class.java, this).onEvent {
            // Launched in the fragment's lifecycleScope on the main dispatcher, so the work is
            // cancelled when the lifecycle is destroyed.
            lifecycleScope.launch(Dispatchers.Main) {
                viewModel.updateDisplayMode(it.mode)
                // The comparison ignores case, so "MindMap" maps to MIND. Any other string,
                // including null, maps to OUTLINE.
                val newMode = if ("mindmap".equals(it.mode, true)) {
                    MindmapMode.MIND
                } else {
                    MindmapMode.OUTLINE
                }
                // Saved per account and note. onViewCreated reads it back through getMindmapMode
                // to restore outline mode when the note is reopened.
                MindmapHelper.setMindmapMode(requireContext(), account, noteGuid, newMode)
                MindMapAnalytics.analyticsEvent(this@MindMapFragment, "show") {
                    category = "mindmap"
                }
                refTheme()
            }
        }
        CommonEventHandler.listen(MindMapPayWallEvent::class.java, this).onEvent {

            // Only "nodeLimit" and "outlineMode" show a paywall; any other type is ignored.
            when (it.type) {
                "nodeLimit" -> MindMapPayWall.show(parentFragmentManager, MindMapPayWall.Type.NODE_OVER, guid)
                "outlineMode" -> MindMapPayWall.show(parentFragmentManager, MindMapPayWall.Type.OUTLINE_MODE, guid)
            }
        }
        // If the view does not exist yet, no touch listener is installed. showViewLayer(true)
        // makes this overlay visible while a node menu is open.
        view?.findViewById<View>(R.id.view_layer)
            ?.setOnTouchListener { v, event ->
                // A touch on the overlay layer dismisses the node menu; the touch is not consumed.
                if (event.action == MotionEvent.ACTION_DOWN) {
                    MindMapNodeClickMenuController.dismissShowingNodeMenu()
                    MindmapHelper.logiMindMap("node click menu is showing , dismiss it")
                }
                // Returning false lets the touch continue to the views underneath.
                false
            }
    }

    /**
     * The account type is wrapped in single quotes to form a JavaScript string literal. Nothing is
     * sent while the bridge is null.
     */
    fun injectUserType() {
        lifecycleScope.launch {
            (mEditTextContent as RichTextComposerCe).mBridge?.run {
                exec(
                    CeJavascriptCommand.CeCommand.MIND_MAP_ACCOUNT_TYPE,
                    data = "'${account.accountType.toStringValue()}'"
                )
            }
        }
    }

    override fun exitEditMode() {
        super.exitEditMode()
        // requireView throws if this runs after the view is destroyed.
        requireView().findViewById<View>(R.id.mindmap_bottom_bar).visibility = View.GONE
    }

    /**
     * Without a gray variant, the icon is tinted with one colour for deleted notes and another
     * otherwise. With a gray variant, the drawable is swapped instead of tinted.
     */
    fun getMenuIcon(@DrawableRes iconId: Int, @DrawableRes grayIconId: Int? = null): Drawable {
        return if (grayIconId == null) {
            val icon = DrawableCompat.wrap(mContext.resources.getDrawable(iconId, null))
            DrawableCompat.setTint(icon, (Color.parseColor(if (isDeletedNote()) "#9696A5" else "#00BF66")))
            icon
        } else {
            mContext.resources.getDrawable(if (isDeletedNote()) grayIconId else iconId, null)
        }
    }

    override fun getContentClass(): ContentClass? {
        return ContentClass.MINDMAP
    }

    /**
     * Returns false for OUTLINE and also while no mode has been set.
     */
    fun isMindMapMode(): Boolean {
        return viewModel.displayModeData.value == DisplayMode.MINDMAP
    }

    override fun handleSave() {
        super.handleSave()
        MindMapAnalytics.analyticsEvent(this, "click_save_button") {}
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Any node menu still open is dismissed when the configuration changes.
        MindMapNodeClickMenuController.dismissShowingNodeMenu()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(MindMapViewModel::class.java)
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        // Only vertical movement counts. Scrolling from 100 to 160 passes 60 to shift the open
        // menu. Nothing happens when the web view is null.
        if (t != oldt) {
            (mEditTextContent as? RichTextComposerCe)?.mWebView?.run {
                MindMapNodeClickMenuController.updateNodeClickMenuWhenScroll(t - oldt)
            }
        }
    }

    override fun onServiceLevelChanged() {
        super.onServiceLevelChanged()
        // Resends the account type so the editor sees the new service level.
        injectUserType()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // If the bridge is not set yet, nothing is sent; setRichTextSuccess calls refTheme again
        // after the content loads.
        refTheme()
        mindMapToolBar = MindMapToolBar(
            requireView().findViewById(R.id.mindmap_bottom_bar),
            (mEditTextContent as RichTextComposerCe),
            this
        )
        lifecycle.addObserver(mindMapToolBar)
        // The observers are bound to the view lifecycle, so they stop when the view is destroyed.
        viewModel.toolBarItemState.observe(viewLifecycleOwner, Observer {
            mindMapToolBar.updateState(it)
        })
        viewModel.displayModeData.observe(viewLifecycleOwner, Observer {
            // Invalidating the menu reruns prepareOptionMenuItem, which refreshes the toggle icon
            // and whether export is enabled.
            requireActivity().invalidateOptionsMenu()
            mindMapToolBar.switchMode(it)
        })
        // A new note logs its entry source, starts in OUTLINE when outline is available, and loads
        // the initial content.
        if (isNewNote()) {
            MindMapAnalytics.analyticsEvent(this, "click_new_mindmap") {
                label = "create_list"
                arguments?.getString(PARAM_FROM)?.let {
                    label = it
                }
                category = "mindmap_editor"
            }
            if (MindmapHelper.isOutlineAvailable()) {
                viewModel.displayModeData.value = DisplayMode.OUTLINE
            }
            (mEditTextContent as RichTextComposerCe).setRichText(MindmapHelper.getInitEnml(), HashMap(), mNote.metaInfo(), this)
        } else {
            // An existing note restores the outline mode saved for it; otherwise the view model's
            // default mode stays.
            if (MindmapHelper.getMindmapMode(requireContext(), account, noteGuid) == MindmapMode.OUTLINE) {
                viewModel.displayModeData.value = DisplayMode.OUTLINE
            }
        }
        // Registered after the view exists because the touch listener needs view_layer.
        initListener()

        MindMapAnalytics.analyticsEvent(this, "show") {
            category = "mindmap"
        }
    }

    override fun mainLayoutId(): Int {
        return R.layout.layout_mind_map
    }

    override fun prepareOptionMenuItem(menu: Menu?, item: MenuItem?) {
        super.prepareOptionMenuItem(menu, item)
        if (item == null) {
            return
        }
        when (item.itemId) {
            /**
             * Publish Menu
             */
            R.id.note_view_send -> {
                item.isEnabled = !isDeletedNote()
                item.isVisible = true
                item.icon = getPublishMenuIcon()
            }
            /**
             * Spread Menu
             */
            R.id.note_view_share -> {
                item.isEnabled = !isDeletedNote()
                item.isVisible = true
                item.icon = getMenuIcon(R.drawable.redesign_vd_note_share)
            }
            R.id.mindmap_toggle -> {
                // The toggle is hidden for the EN account type.
                item.isVisible = AccountUtils.getAccountType() != AccountType.EN
                item.isEnabled = true
                // Shows the icon of the first mode that differs from the current one, meaning the
                // mode the toggle leads to. first() throws NoSuchElementException if displayModes
                // holds no other mode.
                item.icon = getMenuIcon(viewModel.displayModes.filter {
                    viewModel.displayModeData.value != it
                }.first().icon)
            }
            R.id.promotion_activity -> {
                item.isVisible = false
            }
            R.id.attach_btn -> {
                item.isVisible = false
            }
            R.id.last_attachment_btn -> {
                item.isVisible = false
            }
            R.id.format_btn -> {
                item.isVisible = false
            }
            R.id.undo_btn -> {
                item.isVisible = false
            }
            R.id.redo_btn -> {
                item.isVisible = false
            }
            R.id.export_to_img -> {
                // Export is visible only for PERSIONAL accounts and enabled only in mind map mode.
                item.isVisible = AccountUtils.getAccountType() == AccountType.PERSIONAL
                item.isEnabled = isMindMapMode()
            }
        }
    }

    override fun setRichTextSuccess() {
        super.setRichTextSuccess()
        // On the first successful load, the guide is anchored on the toggle button. Its callback
        // then checks whether to show the share prompt.
        if (isFirstSetRichTextSuccess) {
            getToolbar()?.findViewById<ActionMenuItemView>(R.id.mindmap_toggle)?.run {
                MindMapGuideController.showGuide(this, activity, "guide_switch_mode") {
                    checkIfShowSharePrompt()
                }
            }
        }
        // Cleared unconditionally, so later loads skip the guide even when the toggle view was not
        // found.
        isFirstSetRichTextSuccess = false
        // The account type and theme are pushed again after every content load.
        injectUserType()
        (mEditTextContent as RichTextComposerCe).mWebView?.isHorizontalScrollBarEnabled = true

        if (isNewNote()) {
            // A new note is marked as changed once its initial content loads.
            setNoteChanged()
        }
        refTheme()
    }

    fun refTheme() {
        val isDarkMode = DarkModeUtils.isDarkMode()
        // Only "dark" or "light" is sent, quoted as a JavaScript string.
        val theme = if (isDarkMode) {
            "dark"
        } else {
            "light"
        }
        lifecycleScope.launch {
            (mEditTextContent as RichTextComposerCe).mBridge?.run {
                exec(CeJavascriptCommand.CeCommand.MIND_MAP_SWITCH_THEME, data = "'$theme'")
            }
        }
    }

    fun showNodeClickPopupMenu(x: Double?, y: Double?, width: Double?, canCut: Boolean?) {

        // Posted to the UI thread through the activity. requireActivity throws if the fragment is
        // detached.
        requireActivity().runOnUiThread {
            // x, y and width must all be non-null, while canCut may be null. Web page coordinates
            // are multiplied by the view scale: x 100 at scale 2.0 becomes 200.
            if (x != null && y != null && width != null) {
                (mEditTextContent as? RichTextComposerCe)?.mWebView?.run {
                    MindmapHelper.logiMindMap("click node: left-${x};top-${y}")
                    MindMapNodeClickMenuController.showNodeClickMenu(
                        this,
                        mEditTextContent as RichTextComposerCe,
                        x * this.scale,
                        y * this.scale,
                        width * this.scale,
                        canCut,
                        PopupWindow.OnDismissListener {
                            // Dismissing the menu hides the overlay again.
                            showViewLayer(false)
                        }
                    )
                    // While the menu is open, the overlay catches the next touch down and
                    // dismisses it.
                    showViewLayer(true)
                }
            }
        }
    }

    fun showViewLayer(isVisible: Boolean) {
        // A failure is logged instead of propagating to the caller.
        try {
            view?.findViewById<View>(R.id.view_layer)?.visibility = if (isVisible) {
                View.VISIBLE
            } else {
                View.GONE
            }
        } catch (t: Throwable) {
            MindmapHelper.logwMindMap(t, "showViewLayer error")
        }
    }

    override fun startEditing(onSuccessCallback: Runnable?, enterEditMode: Boolean) {
        super.startEditing(onSuccessCallback, enterEditMode)
    }

    /**
     * 编辑模式下重新激活命令分发器并获取焦点
     */
    fun reactiveEditorWhenContentReady() {
        // Outside edit mode nothing happens. Each call is skipped when the composer is not
        // RichTextComposerCe or the dispatcher is null.
        if (isInEditMode()) {
            (mEditTextContent as? RichTextComposerCe)?.mCommandDispatcher?.run {
                setActive(true)
            }
            (mEditTextContent as? RichTextComposerCe)?.mCommandDispatcher?.focus()
        }
    }
}
