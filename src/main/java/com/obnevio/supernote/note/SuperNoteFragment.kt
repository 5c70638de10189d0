/*
 * Runs the block-based note editor screen on top of CeNoteFragment, connecting a formatting bar, a
 * bottom sheet of insertable modules and the editor's command dispatcher. Taps on the bar and on
 * the sheet go to tracking calls and dispatcher commands. Sheet state changes and soft-keyboard
 * events then decide whether the keyboard and the bar come back, using flags that each apply to
 * the next event only. Attachment lookups try the note's in-memory resources first, then the
 * resources database, and send the result back to the editor through the dispatcher. Payment,
 * trial and repair paths save the draft, set needReloadNote and set the editor up again;
 * reloadCurrentExistingNote uses that flag once.
 */
package com.obnevio.supernote.note

import android.app.Activity
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.annotation.Keep
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.widget.NestedScrollView

import com.balysv.materialmenu.MaterialMenuDrawable
import com.evernote.Evernote
import com.evernote.android.ce.event.ApplyRteDoneEvent
import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.EditTableColumnTitleEvent
import com.evernote.android.ce.event.OpenAttachmentMenuEvent
import com.evernote.android.ce.event.ShowBlockMenuEvent
import com.evernote.android.edam.EDAMUtil
import com.evernote.client.tracker.GATracker
import com.evernote.config.ConfigurationManager
import com.evernote.database.type.Resource
import com.evernote.note.NoteDraft
import com.evernote.note.composer.draft.Draft
import com.evernote.note.composer.draft.DraftResource
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.note.composer.richtext.ToolbarManager
import com.evernote.note.composer.richtext.ce.AttachmentCe
import com.evernote.payment.RxBusPaymentCompletedBean
import com.evernote.provider.NotebookUtil
import com.evernote.publicinterface.EvernoteContract
import com.evernote.publicinterface.NoteLinkHelper
import com.evernote.task.ui.activity.TaskNoteSearchActivity
import com.evernote.task.ui.util.JumpNoteDetailUtil
import com.evernote.ui.NoteAttachmentDialog
import com.evernote.ui.cooperation.RoleEnum
import com.evernote.ui.helper.PermissionsHelper
import com.evernote.ui.helper.ResourcesHelper
import com.evernote.ui.helper.Utils
import com.evernote.ui.note.CeNoteFragment
import com.evernote.ui.note.bean.RecoveryEvent
import com.evernote.util.DialogUtil
import com.evernote.util.JSONBuilder
import com.evernote.util.MimeUtil
import com.evernote.util.SoftKeyboardStateHelper
import com.evernote.util.ToastUtils
import com.evernote.validation.ValidationResult
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.obnevio.cospace.dbhelper.CoSpaceMemberHelper
import com.obnevio.everconnection.R
import com.obnevio.note.composer.richtext.ce.CeCommandDispatcher
import com.obnevio.profile.join.ApplyJoinDialogUtils
import com.obnevio.rxbus.RxBusSubscribe
import com.obnevio.supernote.activity.SuperNoteWebActivity
import com.obnevio.supernote.editor.isRteNote
import com.obnevio.supernote.editor.isSuperNote
import com.obnevio.supernote.enums.BlockType
import com.obnevio.supernote.helper.InsertBookmarkHelper
import com.obnevio.supernote.listener.SuperNoteListeners
import com.obnevio.supernote.note.dialogs.OptionDialog
import com.obnevio.supernote.note.dialogs.OptionOperation
import com.obnevio.supernote.note.dialogs.Options
import com.obnevio.supernote.note.dialogs.RemoveBlock
import com.obnevio.supernote.note.dialogs.Rename
import com.obnevio.supernote.views.CreateTaskNameDialog
import com.obnevio.supernote.views.FormattingBarView
import com.obnevio.supernote.views.InsertVideoDialog
import com.obnevio.supernote.views.RenameAttachmentDialog
import com.obnevio.supernote.views.SmartTableFormatDialog
import com.obnevio.supernote.views.SmartTableMaskView

import ext.android.content.getThemeColor
import ext.kotlin.toBoolean

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.json.JSONException
import org.json.JSONObject

import timber.log.Timber
import timber.log.Tree
import timber.log.d
import timber.log.e

open class SuperNoteFragment : CeNoteFragment() {

    /**
     * Logger shared by fetchResourceStatus; downloadResource builds its own tagged logger the same
     * way.
     */
    val logger: Tree = Timber.tagged("javaClass")
    /**
     * Request code for TaskNoteSearchActivity; a matching OK result becomes a note link through
     * addLinkedNote in onActivityResult.
     */
    private val SEARCH_NOTE_REQUEST_CODE = 1001
    /**
     * Request code handled in onActivityResult, where an OK result re-sets up the editor.
     * isSafeAudioRecordingActivity also treats this code as safe.
     */
    private val FREETRIAL_REQUEST_CODE = 1002
    private var mBar: FormattingBarView? = null
    /**
     * One-shot flag set by checkShowKeyboardOnClick. When the sheet reaches STATE_HIDDEN it
     * suppresses the keyboard once and is then cleared.
     */
    private var mClickModuleNotShowKeyboard = false
    /**
     * One-shot flag set by checkShowBarOnClick. The next resetBarVisible call keeps the bar hidden
     * and clears it.
     */
    private var mClickModuleNotShowBar = false
    private var mBehavior: BottomSheetBehavior<RelativeLayout>? = null
    /**
     * Holds the listener that showModules registers, so that the listener itself and
     * showHighModules can remove that same instance.
     */
    private var mSoftKeyboardStateListener: SoftKeyboardStateHelper.SoftKeyboardStateListener? = null
    private var softHelper: SoftKeyboardStateHelper? = null
    private var mBottomSheet: RelativeLayout? = null
    private var mBottomSheetContent: NestedScrollView? = null
    private var mSmartTableMask: SmartTableMaskView? = null
    /**
     * Container for the convert-to-RTE prompt, looked up in init. refreshConvertRteContainerStatus
     * hides it on every toolbar refresh.
     */
    var convertRteContainer: ViewGroup? = null
    /**
     * Guards downloadResource so that only one local-note update and re-init runs at a time. It is
     * cleared only inside that flow's success callback.
     */
    private var isInUpdateLocalNoteProgress: Boolean = false

    /**
     * Statistics state passed in by activeSmartTable; it is only stored here.
     */
    private var statisticState = false
    /**
     * Set by ceReSetupWrapper before it saves. reloadCurrentExistingNote uses it once, so a later
     * reload does not rebuild the content again.
     */
    private var needReloadNote = false

    companion object {
        const val RTE_SHOW_REPAIR_MENU = "rte_show_repair_menu"
        /**
         * Remote config key checked by showFixRteNoteDialog; the repair dialog appears only when
         * this config is true, and it defaults to false.
         */
        const val RTE_SHOW_YDOC_ALERT = "rte_show_ydoc_alert"
    }

    /**
     * The parent's content editor under the name used throughout this class; it is null until the
     * editor exists.
     */
    val mRichTextComposerCe: RichTextComposerCe?
        get() = mEditTextContent

    /**
     * Null whenever the composer is null, so every call made through it with ?. silently does
     * nothing before the editor is set up.
     */
    val mCommandDispatcher: CeCommandDispatcher?
        get() = mRichTextComposerCe?.mCommandDispatcher

    override fun init(
        inflater: LayoutInflater?,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): ViewGroup {
        // The parent builds the layout and mLayout first; everything below looks views up inside
        // it, so this call must come first.
        val layout = super.init(inflater, container, savedInstanceState)
        mEditTextTitle?.hint = noteTitlePlaceHolderText
        convertRteContainer = mLayout.findViewById(R.id.cl_convert_rte)
        initConvertRteNoteView()

        // A title passed in the launching intent under this extra replaces the title field text
        // when present.
        val realTimeTitle =
            requireActivity().intent.getStringExtra("EXTRA_TITLE_FROM_REAL_TIME")
        realTimeTitle?.let {
            mEditTextTitle?.setText(it)
        }

        // Tracks the soft keyboard for showModules, which waits for the keyboard to close before
        // it opens the module sheet. onDestroy disposes it.
        softHelper = SoftKeyboardStateHelper(activity)
        mBottomSheet = layout.findViewById(R.id.super_note_bottomsheet)
        mBottomSheetContent = layout.findViewById(R.id.bottom_sheet_scroller_list)
        mSmartTableMask = layout.findViewById(R.id.smart_table_mask_layout)
        //init modules
        initSuperModule(mBottomSheet)
        mBehavior = BottomSheetBehavior.from(mBottomSheet!!)
        mBehavior?.setBottomSheetCallback(object : BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, slideOffset: Float) {
            }

            // Keeps the inner scroller sized to the sheet state. When the sheet is hidden, the
            // keyboard comes back unless the last module tap asked to keep it closed.
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                when (newState) {
                    BottomSheetBehavior.STATE_EXPANDED -> {
                        expandBottomSheetContent()
                    }
                    BottomSheetBehavior.STATE_COLLAPSED -> {
                        onCollapsedBottomSheetContent()
                    }
                    BottomSheetBehavior.STATE_HIDDEN -> {
                        // Consumes the flag, so only the first hide after a task or handwritten
                        // insert skips the keyboard; later hides show it again.
                        if (mClickModuleNotShowKeyboard) {
                            mClickModuleNotShowKeyboard = false
                        } else {
                            showKeyboard()
                        }
                    }
                    BottomSheetBehavior.STATE_HALF_EXPANDED -> {
                        onCollapsedBottomSheetContent()
                    }
                }
            }
        })
        // The sheet must be hideable, because hideModules and the initial state both use
        // STATE_HIDDEN.
        mBehavior?.isHideable = true
        mBehavior?.state = BottomSheetBehavior.STATE_HIDDEN

        mBar = layout.findViewById(R.id.bar)
        // The bar is given the dispatcher wrapper only once the composer's dispatcher exists. That
        // wrapper reads mCommandDispatcher again each time it is used.
        val ceCommandDispatcher = mCommandDispatcher
        if (ceCommandDispatcher != null) {
            mBar?.setCeCommandDispatcher(dispatcher)
        }

        // The bar starts hidden and is shown by startEditing, showKeyboard or keyboard-open
        // events. Its add button opens the module sheet.
        mBar?.apply {
            setModulesBlock { showModules() }
            setTrackDataCallback({
                trackForSupernoteBlock(it)
            }, {
                trackForSupernoteMenu(it)
            })
            visibility = View.GONE
            setShowKeyBoardBlock { this@SuperNoteFragment.showKeyboard() }
        }

        // The first callback runs for module picks: it hides the sheet and, when there is one,
        // starts the attachment flow for the picked type. The second callback receives the
        // tracking value, sets the keyboard and bar flags, and then logs it.
        SuperNoteListeners.setListeners(
            layout, mCommandDispatcher,
            {
                hideModules()
                it?.let { attachmentType ->
                    handleAttachmentType(attachmentType)
                }
            },
            {
                checkShowKeyboardOnClick(it)
                checkShowBarOnClick(it)
                trackForSupernoteBlock(it)
            }
        )
        // Registers the bar with the editor's style state; the !! assumes the bar view was found
        // above.
        mEditTextContent?.let {
            it.mCommonEditorStyle.register(mBar!!)
        }
        return layout
    }

    /**
     * Wires the convert-to-RTE prompt. It returns without effect if the layout is missing.
     */
    fun initConvertRteNoteView() {
        val layout = mLayout ?: return
        val tvConvert = layout.findViewById<TextView>(R.id.tv_convert_rte)
        val llNoTips = layout.findViewById<LinearLayout>(R.id.ll_no_tips)
        val ivHide = layout.findViewById<ImageView>(R.id.iv_hide)
        val llLearnMore = layout.findViewById<LinearLayout>(R.id.ll_learn_more)
        val ivClose = layout.findViewById<ImageView>(R.id.iv_rte_convert_close)


        // Only flips the selected state of the check icon; nothing is saved until the prompt is
        // closed.
        llNoTips.setOnClickListener {
            trackRteEventWithCustomDimensions("click_not_remind_again")
            ivHide.isSelected = !ivHide.isSelected
        }

        llLearnMore.setOnClickListener {
            launchRteCustomerSupport()
        }

        // When "don't remind again" is selected at close time, the note's guid is written as a key
        // into rte_convert_hidden_list. alwaysHiddenConvertForThisNote checks only whether that
        // key exists, so the stored value does not matter.
        ivClose.setOnClickListener {
            trackRteEventWithCustomDimensions("click_close")
            hideConvertRteView = true
            if (ivHide.isSelected) {
                Evernote.getEvernoteApplicationContext()
                    .getSharedPreferences("rte_convert_hidden_list", Context.MODE_PRIVATE).edit()
                    .putString(guid, "").apply()
            }
            convertRteContainer?.visibility = View.GONE
        }

        tvConvert.setOnClickListener {
            trackRteEventWithCustomDimensions("click_rte_tip_bar")
            startConvertNoteToRte()
        }
    }

    /**
     * Gives the note module in the sheet a click that closes the sheet and opens the note search.
     * Its result comes back through SEARCH_NOTE_REQUEST_CODE.
     */
    fun initSuperModule(layout: View?) {
        layout ?: return
        layout.findViewById<ImageView>(R.id.note).apply {
            setOnClickListener {
                hideModules()
                startNoteSearchActivity()
            }
        }
    }

    /**
     * Opening the sheet while the keyboard is up would conflict with the keyboard. So the keyboard
     * is hidden first, and the sheet opens from a one-time listener once the keyboard reports that
     * it is closed.
     */
    fun showModules() {
        trackForSupernoteBlock("Click_Add")
        // Wait for the keyboard to close before showing the modules
        if (softHelper?.isSoftKeyboardOpened == true) {
            mBar?.hideKeyBoard()
            // The listener removes itself on its first callback. If that first report is "open",
            // the sheet is not shown at all.
            val listener = SoftKeyboardStateHelper.SoftKeyboardStateListener { isOpen ->
                softHelper?.removeSoftKeyboardStateListener(mSoftKeyboardStateListener)
                if (!isOpen) {
                    showHighModules()
                }
            }
            mSoftKeyboardStateListener = listener
            softHelper?.addSoftKeyboardStateListener(listener)
        } else {
            showHighModules()
        }
    }

    /**
     * Does nothing without a behavior or when the sheet is already collapsed. Otherwise it inserts
     * a placeholder block and opens the sheet half-expanded at half the screen height; for
     * example, a 2400 px tall display gives a peek height of 1200.
     */
    fun showHighModules() {
        val behavior = mBehavior ?: return
        if (behavior.state == BottomSheetBehavior.STATE_COLLAPSED) return
        mCommandDispatcher?.insertBlockPlaceHolder()
        mBehavior?.peekHeight = resources.displayMetrics.heightPixels / 2
        behavior.state = BottomSheetBehavior.STATE_HALF_EXPANDED
        // Also clears the keyboard listener when the sheet was opened directly without waiting.
        softHelper?.removeSoftKeyboardStateListener(mSoftKeyboardStateListener)
    }

    //expand
    fun expandBottomSheetContent() {
        var layoutParams = mBottomSheetContent?.layoutParams
        layoutParams?.height = mBottomSheet?.measuredHeight ?: ViewGroup.LayoutParams.WRAP_CONTENT
        layoutParams = mBottomSheetContent?.getChildAt(0)?.layoutParams
        layoutParams?.height = mBottomSheet?.measuredHeight ?: ViewGroup.LayoutParams.WRAP_CONTENT
        mBottomSheetContent?.smoothScrollTo(0, 0)
        mBottomSheet?.requestLayout()
        mBottomSheetContent?.isNestedScrollingEnabled = true
    }

    //collapse
    fun onCollapsedBottomSheetContent() {
        var layoutParams = mBottomSheetContent?.layoutParams
        layoutParams?.height = mBehavior?.peekHeight ?: ViewGroup.LayoutParams.WRAP_CONTENT
        layoutParams = mBottomSheetContent?.getChildAt(0)?.layoutParams
        layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        mBottomSheet?.requestLayout()
        mBottomSheetContent?.isNestedScrollingEnabled = true
    }

    /**
     * Re-runs the editor setup with the trial message; the two false arguments are passed to
     * ceReSetup as they are.
     */
    fun reSetupCeForFreeTrial() {
        ceReSetup("Super note free trial.", false, false)
    }

    /**
     * Marks the note for one reload, then saves the draft. Every save outcome, including skipped,
     * aborted and the background sync events, ends in the same re-setup, so the editor is rebuilt
     * whether the save succeeds or not.
     */
    fun ceReSetupWrapper() {
        needReloadNote = true
        saveIntermediate(true, true, object : Draft.SaveCallbackExtended {
            override fun onSaveSkipped() {
                reSetupCeForFreeTrial()
            }

            override fun onSaveFinish() {
                reSetupCeForFreeTrial()
            }

            override fun onSaveAborted(error: ValidationResult?) {
                reSetupCeForFreeTrial()
            }

            override fun onBgSyncStarted(noteGuid: String?) {
                reSetupCeForFreeTrial()
            }

            override fun onBgSyncFinished(intent: Intent?) {
                reSetupCeForFreeTrial()
            }

            override fun onBgSyncAborted() {
                reSetupCeForFreeTrial()
            }

            override fun onSyncFinished() {
                reSetupCeForFreeTrial()
            }
        })
    }

    /**
     * Runs only after ceReSetupWrapper has set the flag. It re-applies the editor offset and
     * rebuilds the rich text from all of the note's resources; any exception is swallowed by
     * runCatching.
     */
    override fun reloadCurrentExistingNote() {
        if (needReloadNote) {
            needReloadNote = false
            runCatching {
                mEditTextContent?.let {
                    it.updateEditorOffset()
                }
                setRichTextFromNote(buildAttachmentMap(mNote?.allResources()), true)
            }
        }
    }

    /**
     * Commits any pending audio mark in the editor before the parent's save reads the content.
     */
    override fun handleCustomSave(): Boolean {
        mCommandDispatcher?.confirmAudioMark()
        return super.handleCustomSave()
    }

    override fun startEditing(onSuccessCallback: Runnable?, enterEditMode: Boolean) {
        super.startEditing(onSuccessCallback, enterEditMode)
        resetBarVisible()
    }

    /**
     * A handwritten-block insert or an open ink editor keeps the bar hidden and clears the
     * one-shot flag. Otherwise the bar shows only in edit mode on a note that is not read-only.
     */
    fun resetBarVisible() {
        val openInkEditor = mEditTextContent?.isInkEditotOpen() ?: false
        if (mClickModuleNotShowBar || openInkEditor) {
            mBar?.visibility = View.GONE
            mClickModuleNotShowBar = false
        } else {
            mBar?.visibility =
                if (isInEditMode && !isReadOnly) View.VISIBLE else View.GONE
        }
    }

    /**
     * Only the task and handwritten block inserts keep the keyboard closed when the sheet hides;
     * every other value resets the flag to false.
     */
    fun checkShowKeyboardOnClick(trackValue: String) {
        mClickModuleNotShowKeyboard =
            (trackValue == "insert_block_task" || trackValue == "insert_block_handwritten")
    }

    /**
     * Only a handwritten insert hides the bar on the next resetBarVisible; any other value clears
     * the flag.
     */
    fun checkShowBarOnClick(trackValue: String) {
        mClickModuleNotShowBar = (trackValue == "insert_block_handwritten")
    }

    /**
     * Focuses the editor, asks it to show the keyboard and shows the bar; the bottom sheet
     * callback calls this when the sheet hides.
     */
    fun showKeyboard() {
        mEditTextContent?.apply {
            requestFocus()
            showKeyboard()
        }
        mBar?.visibility = View.VISIBLE
    }

    fun insertAttachment() {
        handleAttachmentType(NoteAttachmentDialog.AttachmentType.ATTACH_FILE)
    }

    /**
     * Most items record a tracking event and then defer to the parent. The smart-table statistics
     * and more items are handled entirely through the dispatcher at smartTablePos and consumed. A
     * null item goes straight to the parent.
     */
    override fun handleMenuItem(menuItem: MenuItem?): Boolean {
        menuItem ?: return super.handleMenuItem(menuItem)
        return when (menuItem.itemId) {
            R.id.search_in_note -> {
                trackForSupernoteMoreMenu("more_click_search_note")
                super.handleMenuItem(menuItem)
            }
            R.id.simplify_formatting -> {
                trackForSupernoteMoreMenu("more_click_simplify_format")
                super.handleMenuItem(menuItem)
            }
            R.id.undo_btn -> {
                trackForSupernoteMenu("undo")
                super.handleMenuItem(menuItem)
            }
            R.id.redo_btn -> {
                trackForSupernoteMenu("redo")
                super.handleMenuItem(menuItem)
            }
            R.id.statistics_btn -> {
                mCommandDispatcher?.toggleStatisticsForSmartTalbe(smartTablePos)
                true
            }
            R.id.more_btn -> {
                mCommandDispatcher?.openMoreActionForSmartTable(smartTablePos)
                true
            }
            R.id.note_view_send -> {
                // The tracked label depends on hasPublished at the moment of the click: true
                // records "publish" and false records "stop_publishing".
                trackForSupernoteMenu(if (hasPublished) "publish" else "stop_publishing")
                super.handleMenuItem(menuItem)
            }
            R.id.note_view_share -> {
                trackForSupernoteMenu("share_note_publicly")
                super.handleMenuItem(menuItem)
            }
            R.id.note_view_work_chat -> {
                trackForSupernoteMenu("share_note")
                super.handleMenuItem(menuItem)
            }
            R.id.copy_note_link -> {
                trackForSupernoteMoreMenu("more_click_copylink")
                super.handleMenuItem(menuItem)
            }
            R.id.create_shortcut -> {
                trackForSupernoteMoreMenu("more_click_shortcuts")
                super.handleMenuItem(menuItem)
            }
            R.id.create_summary -> {
                trackForSupernoteMoreMenu("more_click_abstract")
                super.handleMenuItem(menuItem)
            }
            R.id.create_android_shortcut -> {
                trackForSupernoteMoreMenu("more_click_desk")
                super.handleMenuItem(menuItem)
            }
            R.id.convert_note_to_pdf -> {
                trackForSupernoteMoreMenu("more_click_conver_pdf")
                super.handleMenuItem(menuItem)
            }
            R.id.create_template -> {
                trackForSupernoteMoreMenu("more_click_save_custom_templates")
                super.handleMenuItem(menuItem)
            }
            R.id.duplicate -> {
                trackForSupernoteMoreMenu("more_click_copy")
                super.handleMenuItem(menuItem)
            }
            R.id.trash -> {
                trackForSupernoteMoreMenu("more_click_trash")
                super.handleMenuItem(menuItem)
            }
            R.id.goto_note_version_list -> {
                super.handleMenuItem(menuItem)
            }
            else -> super.handleMenuItem(menuItem)
        }
    }

    /**
     * Opens the note search with a list holding the current guid, which may be null. The chosen
     * note comes back in onActivityResult.
     */
    fun startNoteSearchActivity(currentGuid: String? = null) {
        startActivityForResult(
            TaskNoteSearchActivity.getIntent(
                context,
                arrayListOf(currentGuid),
            ),
            SEARCH_NOTE_REQUEST_CODE,
        )
    }

    /**
     * Opens the URL in the web activity and, at the same time, loads bookmark metadata on the io
     * scheduler. The metadata is applied on the main thread to the bookmark block for the same
     * URL. Without a context, nothing happens.
     */
    fun startWebUrl(url: String) {
        context?.let {
            SuperNoteWebActivity.startActivity(it, url)

            InsertBookmarkHelper(it)
                .load(url)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { bookmarkBean ->
                    mCommandDispatcher?.run {
                        updateBookmark(
                            url,
                            bookmarkBean.mWebIcon,
                            bookmarkBean.mWebTitle,
                            bookmarkBean.mWebDescription,
                            bookmarkBean.mWebThumbnail,
                            bookmarkBean.mWebHash,
                        )
                    }
                }
        }
    }

    /**
     * Posted to the UI thread so that callers on other threads can use it. Closing the dialog
     * re-evaluates bar visibility.
     */
    fun startInsertVideo() {
        requireActivity().runOnUiThread {
            context?.let {
                InsertVideoDialog(it, mCommandDispatcher, this).apply {
                    show()
                }.apply {
                    setOnDismissListener {
                        resetBarVisible()
                    }
                }
            }
        }
    }

    fun startRecordAudio() {
        handleAttachmentType(NoteAttachmentDialog.AttachmentType.RECORD_AUDIO)
    }

    /**
     * Logs a supernote event in the note_more category with the note's dimensions from
     * gaTrackerNoteMap.
     */
    fun trackForSupernoteMoreMenu(trackValue: String) {
        GATracker.trackEventWithCustomDimensions(
            "supernote",
            "note_more",
            trackValue,
            gaTrackerNoteMap
        )
    }

    /**
     * Logs a supernote event in the note_editor_action category with the note's dimensions.
     */
    fun trackForSupernoteMenu(trackValue: String) {
        GATracker.trackEventWithCustomDimensions(
            "supernote",
            "note_editor_action",
            trackValue,
            gaTrackerNoteMap
        )
    }

    /**
     * Logs a supernote event in the note_editor_block category with the note's dimensions.
     */
    fun trackForSupernoteBlockOption(trackValue: String) {
        GATracker.trackEventWithCustomDimensions(
            "supernote",
            "note_editor_block",
            trackValue,
            gaTrackerNoteMap
        )
    }

    /**
     * Logs a block_selection event with the note's dimensions. Every call also records a fixed
     * paywall block_selection show event.
     */
    fun trackForSupernoteBlock(trackValue: String) {
        GATracker.trackEventWithCustomDimensions(
            "supernote",
            "block_selection",
            trackValue,
            gaTrackerNoteMap
        )
        GATracker.trackEvent("paywall", "block_selection", "show")
    }

    /**
     * Runs after the parent has prepared the item. Attach, format, last-attachment, simplify,
     * share-count and send are hidden. The smart-table more and statistics items show only while
     * action mode is started.
     */
    override fun prepareOptionMenuItem(menu: Menu, item: MenuItem) {
        super.prepareOptionMenuItem(menu, item)
        when (item.itemId) {
            R.id.attach_btn, R.id.format_btn, R.id.last_attachment_btn -> item.isVisible = false
            R.id.more_btn -> item.isVisible = isActionModeStarted
            R.id.simplify_formatting -> item.isVisible = false
            R.id.statistics_btn -> item.isVisible = isActionModeStarted
            R.id.note_share_count -> item.isVisible = false
            R.id.note_view_send -> item.isVisible = false
            R.id.note_view_share -> {
                item.isEnabled = !isDeletedNote
                item.isVisible = true
                // The share item stays visible but is disabled for deleted notes. getMenuIcon's
                // default enable, which is isDeletedNote, picks the tint.
                item.icon = getMenuIcon(R.drawable.redesign_vd_note_share)
            }
            R.id.note_view_work_chat -> {
                val sharerCount = mNoteHeaderView.noteShareCount
                if (showNoteShareCount() && (
                            sharerCount > 1 || mNoteHeaderView.isNotePublicShared || (
                                    !mNoteHeaderView.mUserRoleAllowShareInSpace)
                            )
                ) {
                    item.isVisible = false
                }
                item.isEnabled = !isDeletedNote
                item.icon = getMenuIcon(
                    R.drawable.redesign_vd_note_work_chat,
                    R.drawable.redesign_vd_note_work_chat_gray
                )
                item.isVisible = false
            }
        }
    }

    /**
     * While a resource download task runs, the down drawable is tinted with checkboxBorder,
     * otherwise with checkboxCheck. The icon is CHECK in edit mode and ARROW otherwise; with no
     * task the parent decides.
     */
    override fun getHomeIconState(): MaterialMenuDrawable.IconState {
        if (downDrawable != null && activity != null) {
            downDrawable?.setColor(
                requireActivity().getThemeColor(
                    if (hasDownloadResTask()) R.attr.checkboxBorder else R.attr.checkboxCheck
                )
            )
        }

        return if (hasDownloadResTask()) {
            if (isInEditMode) {
                MaterialMenuDrawable.IconState.CHECK
            } else {
                MaterialMenuDrawable.IconState.ARROW
            }
        } else super.getHomeIconState()
    }

    /**
     * Turns off the parent's rich-text toolbar; the formatting bar does that job here.
     */
    override fun isRichTextToolbarEnabled(): Boolean {
        return false
    }

    /**
     * Hides the rich-text toolbar on every state change, so it never stays shown.
     */
    override fun onRichTextBarStateChange(
        oldState: ToolbarManager.RichTextBarState?,
        newState: ToolbarManager.RichTextBarState?
    ) {
        mToolbarManager.hideRichTextToolbar()
    }

    /**
     * Copying goes through the editor dispatcher's copy query instead of the parent's attachment
     * copy.
     */
    override fun copyAttachment() {
        proceedCopyEvent()
    }

    /**
     * While a smart table is active, the toolbar uses the smart-table menu, which holds the
     * statistics and more items.
     */
    override fun getDefaultMenuResId(): Int {
        return if (isSmartTableActive) {
            R.menu.note_editor_smart_table
        } else {
            super.getDefaultMenuResId()
        }
    }

    fun proceedCopyEvent() {
        mCommandDispatcher?.queryCopy()
    }

    fun proceedCutEvent() {
        mCommandDispatcher?.queryCut()
    }

    /**
     * Called through the RxBus subscription; only a successful payment saves the note and re-sets
     * up the editor.
     */
    @Keep
    @RxBusSubscribe
    fun onPaymentComplete(bean: RxBusPaymentCompletedBean) {
        if (bean.success) {
            ceReSetupWrapper()
        }
    }

    /**
     * Rebuilds a note from a history snapshot. Each resource is keyed by the hex form of its hash,
     * and is flagged metaexist true when the draft already has it. When it does not, a database
     * row is inserted first. Every resource is marked as uploaded, and the JSON is then handed to
     * recoveryNoteWithSnapShot together with the content and the version.
     */
    @Keep
    @RxBusSubscribe
    open fun recoveryHistory(recoveryEvent: RecoveryEvent){
        try {
            val builder: JSONBuilder = JSONBuilder.start()
            builder.put("content", recoveryEvent.content)
            val resourcesObject = JSONObject()
            recoveryEvent.resources?.forEach {
                it.let {
                    // The cast requires every resource in the event to be an AttachmentCe. A
                    // different type throws, which the catch below only logs, so no recovery
                    // happens.
                    val ceResource = it as AttachmentCe
                    val hash = EDAMUtil.bytesToHex(it.mResourceHash)
                    // The download state is computed before the JSON is built, so the editor JSON
                    // carries the current download status of the resource.
                    ceResource.mDownloadState =
                        RichTextComposerCe.getResourceDownloadState(noteGuid, isLinked, hash)
                    val res = ceResource.toCommonEditorJson(hash, isLinked(), true, true)

                    if (getDraftResource(hash) !== null) {
                        res.put("metaexist", true) //媒体信息存在
                        res.put("uploadstate", "uploaded")
                        resourcesObject.put(hash, res.build())
                    } else {
                        val noteGuid = this.noteGuid
                        insertResourceDB(it, noteGuid)
                        res.put("metaexist", false) //媒体信息不存在
                        res.put("uploadstate", "uploaded")
                        resourcesObject.put(hash, res.build())
                    }
                }
            }
            builder.put("resources", resourcesObject)
            recoveryNoteWithSnapShot(
                recoveryEvent.content,
                recoveryEvent.resources,
                builder.build(),
                recoveryEvent.noteVersion
            )
        } catch (e: Exception) {
            Timber.e { "###### recoveryHistory e = ${e.message}" }
        }
    }

    /**
     * Inserts one resource row marked dirty, not cached and not reco_cached, through a bulk insert
     * with a single entry.
     */
    fun insertResourceDB(resource: Resource, noteGuid: String) {
        val values = buildResourceValues(resource, noteGuid)
        values.put("dirty", true)
        values.put("cached", false)
        values.put("reco_cached", false)
        val listValue = arrayListOf(values)

        Utils.bulkInsert(account, listValue, true, EvernoteContract.Resources.CONTENT_URI)
    }

    /**
     * Copies the resource metadata into a row for the given note. The guid comes from
     * generateGuid() and not from the resource. The capacity of 25 is only a sizing hint: 12 keys
     * are put here and insertResourceDB adds 3 more.
     */
    fun buildResourceValues(resource: Resource, noteGuid: String): ContentValues {
        val values = ContentValues(25)
        values.put("guid", Evernote.generateGuid())
        values.put("note_guid", noteGuid)
        values.put("mime", resource.mMime)
        values.put("width", resource.mWidth)
        values.put("height", resource.mHeight)
        values.put("usn", resource.mUSN)
        values.put("length", resource.mLength)
        values.put("hash", resource.mResourceHash)
        values.put("camera_make", resource.mCameraMake)
        values.put("camera_model", resource.mCameraModel)
        values.put("filename", resource.mFileName)
        values.put("resource_file", resource.mResourceFile)
        return values
    }

    /**
     * The prompt is hidden unconditionally; refreshToolbar calls this on every refresh.
     */
    fun refreshConvertRteContainerStatus() {
        convertRteContainer?.visibility = View.GONE
    }

    override fun refreshToolbar() {
        refreshConvertRteContainerStatus()
        super.refreshToolbar()
    }

    fun hideModules() {
        mBehavior?.state = BottomSheetBehavior.STATE_HIDDEN
    }

    /**
     * A search result becomes a note link. The extras default to empty strings, which
     * addLinkedNote ignores. An OK result from the free trial re-sets up the editor. Other codes
     * reach the parent only when data is non-null.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == SEARCH_NOTE_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                val guid = data?.getStringExtra("extra_result_note_guid") ?: ""
                val title =
                    data?.getStringExtra("extra_result_note_title") ?: ""
                addLinkedNote(guid, title)
            }
        } else if (requestCode == FREETRIAL_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                ceReSetupWrapper()
            }
        } else {
            data ?: return
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    /**
     * Eligible only for an existing note whose meta info marks it as a super note and whose
     * content class is not yet RTE. A missing note, meta info or content class gives false.
     */
    fun isEligibleForConversion(): Boolean {
        if (isNewNote) return false
        val info = mNote?.metaInfo() ?: return false
        if (!info.isSuperNote()) return false
        val contentClass = mNote?.metaInfo()?.contentClass ?: return false
        return !contentClass.isRteNote()
    }

    /**
     * True only when the note's content class exists and reports itself as RTE.
     */
    override fun isRteNote(): Boolean {
        val contentClass = mNote?.metaInfo()?.contentClass
        return contentClass != null && contentClass.isRteNote()
    }

    override fun isSuperNote() = true

    override fun mainLayoutId() = R.layout.layout_super_note

    override fun playAudioNative() = false

    /**
     * Also listens for the resource-uploaded broadcast, which handleSyncEvent turns into editor
     * updates.
     */
    override fun addSyncIntentFilter(syncIntent: IntentFilter) {
        super.addSyncIntentFilter(syncIntent)
        syncIntent.addAction("com.obnevio.everconnection.action.ACTION_RESOURCE_UPLOADED")
    }

    /**
     * Ignores every event when the fragment is detached, exited or has no helper. For an upload
     * broadcast it collects the editor attachments that match the hash and tells the dispatcher to
     * refresh them. The parent still gets every event.
     */
    override fun handleSyncEvent(c: Context?, intent: Intent?): Boolean {
        if (!isAttachedToActivity || mbIsExited || mCurrentHelper == null) {
            return false
        }
        if ("com.obnevio.everconnection.action.ACTION_RESOURCE_UPLOADED" == intent?.action) {
            val bundle = intent.extras
            val existingRes: MutableList<AttachmentCe> = ArrayList()
            // Without extras, the list stays empty and the note counts as not linked, so the
            // dispatcher is still called, with nothing to update.
            val isLinked: Boolean = if (bundle == null) {
                false
            } else {
                val hash = bundle.getString("hash")
                val attachments =
                    (mEditTextContent as RichTextComposerCe).mResources.getAttachmentByHash(hash)
                attachments?.forEach {
                    if (it is AttachmentCe) {
                        existingRes.add(it)
                    }
                }
                bundle.getInt("is_linked_flag").toBoolean()
            }
            dispatcher.getCeCommandDispatcher().updateExistingResource(
                existingRes,
                isLinked,
                true,
                true
            )
        }
        return super.handleSyncEvent(c, intent)
    }

    /**
     * Share, send, work chat and share-count clicks on a deleted note are consumed without
     * reaching the parent. All other cases delegate.
     */
    override fun onOptionsItemSelected(menuItem: MenuItem): Boolean {
        when (menuItem.itemId) {
            R.id.note_view_send,
            R.id.note_view_share,
            R.id.note_view_work_chat,
            R.id.note_share_count -> {
                if (isDeletedNote) {
                    return true
                }
            }
            else -> return super.onOptionsItemSelected(menuItem)
        }
        return super.onOptionsItemSelected(menuItem)
    }

    /**
     * Every access creates a new wrapper. Its getter asserts that the composer's dispatcher is
     * present and throws if it is not, and dismissing the sheet maps to hideModules.
     */
    val dispatcher: FormattingBarView.ICeCommandDispatcher
        get() = object : FormattingBarView.ICeCommandDispatcher {
            override fun getCeCommandDispatcher(): CeCommandDispatcher {
                return mCommandDispatcher!!
            }

            override fun dismissBottomSheet() {
                hideModules()
            }
        }

    /**
     * Hides the bar's keyboard before the parent handles the new configuration.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        mBar?.hideKeyBoard()
        super.onConfigurationChanged(newConfig)
    }

    /**
     * The home icon does nothing while a resource download task runs.
     */
    override fun onHomeIconClicked() {
        if (!hasDownloadResTask()) {
            super.onHomeIconClicked()
        }
    }

    /**
     * The toolbar is not rebuilt while a resource download task runs.
     */
    override fun refreshInternalToolbar(setSupport: Boolean, hasCustomClickListener: Boolean) {
        if (!hasDownloadResTask()) {
            super.refreshInternalToolbar(setSupport, hasCustomClickListener)
        }
    }


    /**
     * True once the user has closed the convert prompt for this guid with "don't remind again"
     * selected; only the presence of the key is checked.
     */
    fun alwaysHiddenConvertForThisNote(): Boolean {
        val context = Evernote.getEvernoteApplicationContext()
        return context.getSharedPreferences("rte_convert_hidden_list", Context.MODE_PRIVATE)
            .contains(this.guid)
    }

    /**
     * Results for the free-trial request code are accepted as a safe audio recording activity;
     * other codes are left to the parent.
     */
    override fun isSafeAudioRecordingActivity(requestCode: Int): Boolean {
        if (requestCode == FREETRIAL_REQUEST_CODE) {
            return true
        }
        return super.isSafeAudioRecordingActivity(requestCode)
    }

    /**
     * Applies only outside a co-space. A linked note needs update-content permission. A personal
     * note needs that permission and must also be shared, meaning more than one sharer or a
     * notebook whose status is SHARED. Any exception gives false.
     */
    fun sharedNoteHasConvertPermission(): Boolean {
        if (TextUtils.isEmpty(coSpaceId).not()) {
            return false
        }
        return runCatching {
            val permissions = PermissionsHelper.getPermissions(account, noteGuid)
            val updateContent = !permissions.mNoUpdateContent
            if (isLinked) {
                updateContent
            } else {
                val shared = (mNoteHeaderView?.noteShareCount ?: 0) > 1 || account.notebooks()
                    .getNotebookSharedStatus(notebookGuid) === NotebookUtil.NotebookSharedStatus.SHARED
                shared && updateContent
            }
        }.getOrDefault(false)
    }

    /**
     * A space note qualifies only when the space has more than one member and the user's role is
     * not read-only member. The returns inside runCatching leave the whole function, and any
     * exception gives false. blockingFirst blocks the calling thread until each lookup emits.
     */
    fun spaceNoteHasConvertPermission(): Boolean {
        return runCatching {
            if (TextUtils.isEmpty(coSpaceId)) {
                return false
            }
            val coSpaceMemberHelper = CoSpaceMemberHelper()
            val memberSize = coSpaceMemberHelper.listMemberUserIdBySpaceId(coSpaceId).blockingFirst().size
            if (memberSize > 1) {
                val role = coSpaceMemberHelper.getRoleBySpaceIdAndUserId(coSpaceId).blockingFirst()
                return role != RoleEnum.MEMBER_READ.role
            }
            return false
        }.getOrDefault(false)
    }

    /**
     * Opens an attachment that is already in the draft. Otherwise it syncs the local note,
     * re-inits it and looks the hash up again. A second call made while that runs returns early.
     */
    fun downloadResource(hash: String) {
        val loggerDownload = Timber.tagged("javaClass")
        val draftResource = getDraftResource(hash)
        if (draftResource != null) {
            loggerDownload.d { "downloadResource():: get attachment from local is $hash" }
            viewAttachment(draftResource)
        } else {
            loggerDownload.d { "downloadResource():: update local note in progress hash: $hash" }
            if (isInUpdateLocalNoteProgress) {
                return
            }
            loggerDownload.d { "downloadResource():: update local note start progress hash: $hash" }
            isInUpdateLocalNoteProgress = true

            // After re-init, the resources are re-read with force=true, with the database as
            // fallback. The guard is cleared before the null check, so a failed lookup still
            // allows later calls.
            fun initSuccess() {
                loggerDownload.d { "downloadResource():: init existing note callback." }
                var resource = getDraftResource(hash, true)
                if (resource == null) {
                    loggerDownload.d { "downloadResource():: enml res is null." }
                    resource = getResourceFromDb(hash)
                }

                isInUpdateLocalNoteProgress = false
                if (resource == null) {
                    loggerDownload.d { "downloadResource():: meta in db res is null." }
                    return
                }
                loggerDownload.d { "downloadResource():: get attachment from server is $resource" }
                viewAttachment(resource)
            }

            updateLocalNote(false, true) {
                loggerDownload.d { "downloadResource():: sync note callback." }
                initExistingNote(mNoteLockIntent, false, { initSuccess() }, false)
            }
        }
    }

    /**
     * Wraps the draft resource as an editor attachment and passes true to the editor's view call.
     */
    fun viewAttachment(draftResource: DraftResource) {
        mEditTextContent?.toViewAttachment(resourceToAttachment(draftResource), true)
    }

    override fun onReminderButtonClick() {
        trackForSupernoteMoreMenu("more_click_reminders")
        super.onReminderButtonClick()
    }

    /**
     * Matches the hash against all the note's resources, with force passed through. A missing
     * note, no match or any exception gives null.
     */
    fun getDraftResource(hash: String, force: Boolean = false): DraftResource? =
        runCatching {
            mNote?.allResources(force)
                ?.find {
                    TextUtils.equals(it.hashString(), hash)
                }
        }.getOrNull()

    /**
     * Queries the database for this hash on the current note. A row with no URI gets one built
     * from the user id, the linked flag, the note guid and the hash. Only the first match is
     * returned.
     */
    fun getResourceFromDb(hash: String): DraftResource? {
        val list = ResourcesHelper.getResources(
            account,
            guid ?: "",
            isLinked(),
            listOf(hash)
        ) { cursor ->
            DraftResource(cursor, isLinked()).also {
                if (it.uri == null || TextUtils.isEmpty(it.uri.toString())) {
                    it.uri = EvernoteContract.ResourceDataUris.data(
                        account.userId, isLinked(),
                        it.mNoteGuid, it.hashString()
                    )
                }
            }
        }
        return if (list != null && list.size > 0) list[0] else null
    }

    /**
     * Builds the attachment with index 0 and a null second argument; a null resource gives null.
     */
    fun resourceToAttachment(draftResource: DraftResource?): AttachmentCe? {
        return draftResource?.run {
            AttachmentCe(context, 0, null, this, false)
        }
    }

    /**
     * Tells the editor what the client knows about a hash. Found resources are sent to
     * updateExistingResource with their current download state; an unknown hash is reported as
     * having no metadata.
     */
    @Throws(JSONException::class)
    fun fetchResourceStatus(hash: String) {
        logger.d { "fetchResourceStatus()::hash: $hash" }

        var draftResource = getDraftResource(hash)
        if (draftResource == null) {
            logger.d { "fetchResourceStatus():: draft resource is null." }
            draftResource = getResourceFromDb(hash)
        }
        val attachment = if (draftResource != null) {
            logger.d { "fetchResourceStatus():: draft resource is not null finally." }
            resourceToAttachment(draftResource)
        } else {
            null
        }
        if (attachment != null) {
            attachment.mDownloadState =
                RichTextComposerCe.getResourceDownloadState(noteGuid, isLinked, attachment.hashString())
        }
        if (attachment == null) {
            logger.d { "fetchResourceStatus():: attachment is null. " }
            dispatcher.getCeCommandDispatcher().updateResourceWhenMetaNotExist(hash)
        } else {
            logger.d { "fetchResourceStatus():: attachment is not null: ${attachment}" }
            dispatcher.getCeCommandDispatcher().updateExistingResource(
                listOf(attachment),
                isLinked,
                true,
                true
            )
        }
    }


    override fun onOverflowButtonClick() {
        trackForSupernoteMenu("click_more")
        super.onOverflowButtonClick()
    }

    /**
     * The item is enabled when there are no permissions. Otherwise sharing must be allowed, and
     * for public sharing, public sharing must also be allowed. For example, with mNoShare false
     * and mNoSharePublicly true, private sharing is enabled but public sharing is not. Public
     * items are shown only if the account has note sharing enabled.
     */
    override fun refreshShareOptionMenu(menuItem: MenuItem?, publicly: Boolean) {
        val permissions = mPermissions
        menuItem!!.isEnabled = (
            permissions == null || (
                    !permissions.mNoShare && (!publicly || !permissions.mNoSharePublicly)
                    )
            )
        if (publicly) {
            menuItem.isVisible = account.info().isNoteSharingEnabled
        }
    }

    override fun showNotebookPicker() {
        trackForSupernoteMoreMenu("more_click_movenote")
        super.showNotebookPicker()
    }

    /**
     * The bar belongs to edit mode, so it is hidden when leaving it.
     */
    override fun exitEditMode() {
        super.exitEditMode()
        mBar?.visibility = View.GONE
    }

    /**
     * After the parent has handled the change, the bar's visibility follows the keyboard.
     */
    override fun onSoftKeyboardStateChanged(open: Boolean) {
        super.onSoftKeyboardStateChanged(open)
        mBar?.visibility = if (open) View.VISIBLE else View.GONE
    }

    /**
     * Applies only when the note is a NoteDraft that has a draft; otherwise the call does nothing.
     */
    fun updateSupernoteSpecialBlockStatus(hasSpecialBock: Boolean) {
        (mNote as? NoteDraft)?.draft?.hasSpecialBlock(hasSpecialBock)
    }

    /******************** SmartTable Start  ********************/
    private var smartTablePos = -1
    /**
     * Links are opened only when JumpNoteDetailUtil.checkAccess allows the URI.
     */
    override fun doOpenEvernoteLink(uri: Uri?) {
        if (JumpNoteDetailUtil.checkAccess(uri)) {
            super.doOpenEvernoteLink(uri)
        }
    }

    fun setTaskInfo(guid: String?, taskName: String?) {
        mCommandDispatcher?.setTaskInfo(guid, taskName)
    }

    /**
     * Records the active table position (smartTablePos is -1 when none is active) and refreshes
     * the toolbar. That refresh switches the menu through getDefaultMenuResId.
     */
    fun activeSmartTable(position: Int, statisticState: Boolean) {
        isSmartTableActive = true
        smartTablePos = position
        this.statisticState = statisticState
        refreshToolbar()
    }

    /**
     * The dispatcher is told which table to deactivate before the position is reset to -1.
     */
    override fun deactiveSmartTable() {
        super.deactiveSmartTable()
        mCommandDispatcher?.deactiveSmartTable(smartTablePos)
        smartTablePos = -1
    }

    /**
     * Posted to the UI thread so the mask can be toggled from any thread.
     */
    fun showSmartTableMask(visible: Boolean) {
        requireActivity().runOnUiThread {
            mSmartTableMask?.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }

    /**
     * Both the guid and the title must be non-empty. The link URI is built from the account and
     * the guid with an empty third argument.
     */
    fun addLinkedNote(noteGuid: String?, noteTitle: String?) {
        if (!TextUtils.isEmpty(noteGuid) && !TextUtils.isEmpty(noteTitle)) {
            mCommandDispatcher?.createLinkForNote(
                NoteLinkHelper.getEvernoteNoteLinkingUri(account, noteGuid, "").toString(),
                noteTitle!!
            )
        }
    }

    /**
     * Moves dialog creation onto the main looper when called from another thread; on the main
     * thread it runs directly.
     */
    fun showRenameAttachmentDialog(hash: String?, ref: String?, fileName: String?) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            val handler = Handler(Looper.getMainLooper())
            handler.post { realShowRenameAttachmentDialog(hash, ref, fileName) }
        } else {
            realShowRenameAttachmentDialog(hash, ref, fileName)
        }
    }

    /**
     * Looks the attachment up by hash and ref, with nulls turned into empty strings. It sets the
     * new file name on the attachment before the dialog opens, and does nothing when no attachment
     * matches.
     */
    fun realShowRenameAttachmentDialog(hash: String?, ref: String?, fileName: String?) {
        context?.let { ctx ->
            mEditTextContent?.let { content ->
                content.getAttachmentByHashAndRefDoubleCheck(
                    hash ?: "",
                    ref ?: ""
                ) { att ->
                    if (att != null) {
                        att.mFileName = fileName
                        RenameAttachmentDialog(guid ?: "", att, isLinked, ctx, mCommandDispatcher)
                            .apply { show() }
                    }
                }
            }
        }
    }

    /**
     * Tracks the click and then shows the task-name dialog on the UI thread, with resetBarVisible
     * as the dialog's callback.
     */
    fun showCreateTaskNameDialog(guid: String?, taskName: String?) {
        trackForSupernoteBlockOption("date_click_task")
        requireActivity().runOnUiThread {
            context?.let {
                CreateTaskNameDialog(
                    guid,
                    taskName,
                    it,
                    mCommandDispatcher,
                    { resetBarVisible() }
                ).apply { show() }
            }
        }
    }

    /**
     * The bar stops reacting to the keyboard while the column-format dialog is open. Dismissing
     * the dialog closes the bar's child view and restores keyboard handling.
     */
    fun showSmartTableFormattingDialog(event: EditTableColumnTitleEvent) {
        context?.let {
            mBar?.setConcernKeyboardListener(false)
            SmartTableFormatDialog.show(it, dispatcher, event).apply {
                setOnDismissListener {
                    mBar?.dismissChild()
                    mBar?.setConcernKeyboardListener(true)
                }
            }
        }
    }

    /**
     * Offline, only a network-error toast is shown; otherwise a two-button dialog opens, and
     * either button just closes it.
     */
    fun showSuperNotePaywall(code: String) {
        requireActivity().runOnUiThread {
            context?.let {
                if (Utils.isNetworkUnreachable(it)) {
                    ToastUtils.showToast(R.string.net_error)
                } else {
                    val title = it.getString(R.string.dialog_super_note_paywall_title)
                    val msg = it.getString(R.string.dialog_super_note_paywall_msg)
                    val btn1 = it.getString(R.string.dialog_super_note_paywall_button_yes)
                    val btn2 = it.getString(R.string.dialog_super_note_paywall_button_no)
                    ApplyJoinDialogUtils.createBaseDialog(
                        mActivity,
                        title,
                        msg,
                        btn1,
                        btn2,
                        { dialog, _ -> dialog.dismiss() },
                        { dialog, _ -> dialog.dismiss() }
                    ).show()
                }
            }
        }
    }

    /**
     * Shown only for RTE notes whose apply did not succeed, and only when remote config enables
     * it. After the details are logged, closing the dialog saves and re-sets up the editor.
     */
    fun showFixRteNoteDialog(ceEvent: ApplyRteDoneEvent?) {
        if (!isRteNote()) {
            return
        }
        if (ceEvent?.applyRteSuccess == true) {
            return
        }
        if (!ConfigurationManager.getInstance().getConfig(RTE_SHOW_YDOC_ALERT, false)) {
            return
        }
        ceEvent?.run {
            logger.d {
                "Apply rte done: $this. Error message: $message " +
                        "local ydoc is: $yDocLocal, remote ydoc is: $yDocRemote"
            }
        }
        requireActivity().runOnUiThread {
            DialogUtil.getENAlertDialogBuilder(context)
                .setMessage(R.string.fix_rte_note_message)
                .setPositiveButton(R.string.fix_rte_note_confirm) { dialog, _ -> dialog.dismiss() }
                .setOnDismissListener { ceReSetupWrapper() }
                .create()
                .show()
        }
    }

    fun showOptionDialog(options: Options, ceEvent: CeEvent?) {
        showOptionDialog(options.options, ceEvent)
    }

    /**
     * Remove and rename are enabled only in edit mode. Code-block, audio and video menus record
     * their own tracking event before the dialog opens, and each option picked in the dialog is
     * tracked too.
     */
    fun showOptionDialog(options: List<OptionOperation>, ceEvent: CeEvent?) {
        options.forEach {
            if (it == RemoveBlock) {
                it.enable = isInEditMode
            } else if (it == Rename) {
                it.enable = isInEditMode
            }
        }
        if (ceEvent is ShowBlockMenuEvent) {
            if (BlockType.getBlockType(ceEvent.blockType) == BlockType.CODE_BLOCK) {
                trackForSupernoteBlockOption("codeblock_fourspot_click")
            }
        } else if (ceEvent is OpenAttachmentMenuEvent) {
            if (MimeUtil.isAudio(ceEvent.mime)) {
                trackForSupernoteBlockOption("audio_playing_click_more")
            } else if (MimeUtil.isVideo(ceEvent.mime)) {
                trackForSupernoteBlockOption("video_click_more")
            }
        }
        OptionDialog().createOptionDialog(this, options, mCommandDispatcher, ceEvent) {
            trackForSupernoteBlockOption(it)
        }.show()
    }

    /**
     * Without a gray resource, the drawable is wrapped and tinted with one of two colors chosen by
     * enable. With a gray resource, enable picks the gray drawable instead of tinting. By default
     * enable is isDeletedNote.
     */
    fun getMenuIcon(
        icon: Int,
        grayIconRes: Int? = null,
        enable: Boolean = isDeletedNote
    ): Drawable? {
        return if (grayIconRes == null) {
            DrawableCompat.wrap(mContext.resources.getDrawable(icon, null)).apply {
                setTint(Color.parseColor(if (enable) "#9696A5" else "#00BF66"))
            }
        } else {
            mContext.resources.getDrawable(if (enable) grayIconRes else icon, null)
        }
    }

    /*******************SmartTable End *******************/

    fun onOpenLink(uri: String?) {
        // The scheme is normalized to lower case before it reaches the editor. Parse or open
        // errors are swallowed, and a null URI is ignored.
        if (uri != null) {
            try {
                mEditTextContent?.onOpenLink(Uri.parse(uri).normalizeScheme(), false)
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Releases the keyboard helper before the parent tears the fragment down, so no keyboard
     * callbacks reach a destroyed fragment.
     */
    override fun onDestroy() {
        softHelper?.dispose()
        softHelper = null
        super.onDestroy()
    }

    /**
     * RTE notes are never intercepted. Other notes are intercepted when they have at most one
     * sharer; for example, a share count of 1 returns true and a count of 3 returns false.
     */
    override fun interceptNoteShare(): Boolean {
        if (isRteNote()) {
            return false
        }
        return mNoteHeaderView.noteShareCount <= 1
    }
}
