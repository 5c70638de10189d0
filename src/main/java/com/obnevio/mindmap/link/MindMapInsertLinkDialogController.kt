/*
 * Shows a bottom dialog where the user types a web or note link, or picks a note from a list, and
 * inserts it into a rich-text composer as a link. The singleton object keeps the shown dialog in
 * mShowingDialog: showInsertLinkDialog dismisses the previous one, builds a new one, passes it the
 * current link info and callback through setCurNodeLinkInfo, then shows it. Inside the dialog,
 * onCreate sets up the search field, window, listeners and note list. Both insert paths end in
 * execCreateLink, which sends a CREATE_LINK command, runs the callback and dismisses. refreshView
 * is the search contract's hook for switching between the result list and a lazily inflated empty
 * view.
 */
package com.obnevio.mindmap.link

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewStub
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.android.ce.event.OpenNodeLinkEvent
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand
import com.evernote.publicinterface.NoteLinkHelper
import com.evernote.util.Global
import com.evernote.util.JSONBuilder
import com.evernote.util.KeyboardUtil
import com.evernote.util.URLUtil
import com.jakewharton.rxbinding2.widget.RxTextView
import com.microsoft.appcenter.utils.HandlerUtils
import com.obnevio.everconnection.R
import com.obnevio.mindmap.MindMapFragment
import com.obnevio.mindmap.MindmapHelper
import com.obnevio.mindmap.analytics.MindMapAnalytics
import com.obnevio.mindmap.contract.TaskNoteSearchContract
import com.obnevio.mindmap.model.TaskNoteSearchInfo
import com.obnevio.mindmap.toolbar.execCommand
import me.drakeet.multitype.MultiTypeAdapter
import org.jetbrains.anko.textResource

object MindMapInsertLinkDialogController {

    /**
     * Value sent as "type" in the CREATE_LINK payload and in the OpenNodeLinkEvent passed to the
     * callback, for typed web links.
     */
    private const val TYPE_LINK: String = "link"

    /**
     * Used instead of TYPE_LINK for picked notes and for typed text that passes isNoteLink.
     */
    private const val TYPE_NOTE: String = "note"

    /**
     * The dialog on screen, if any. It is set in showInsertLinkDialog and cleared when
     * dismissShowingInsertLinkDialog closes it or fails.
     */
    private var mShowingDialog: InsertLinkOrNoteDialog? = null

    /**
     * 只允许显示一个 InsertLinkOrNoteDialog，当需要显示新的 InsertLinkOrNoteDialog 时，需要先销毁之前的 Dialog
     */
    private fun dismissShowingInsertLinkDialog() {
        // Dismissal is routed to the UI thread because the dialog itself calls this, through
        // dismissDialog, as well as showInsertLinkDialog.
        HandlerUtils.runOnUiThread {
            kotlin.runCatching {
                // Only a dialog that is still showing is dismissed and has its reference cleared.
                // A dialog that is not showing keeps its reference.
                mShowingDialog?.takeIf { it.isShowing }?.run {
                    dismiss()
                    mShowingDialog = null
                }
            }.getOrElse {
                // On any exception the reference is dropped anyway, so a later show starts fresh.
                // The error is logged, not rethrown.
                mShowingDialog = null
                MindmapHelper.logwMindMap(it, "dismissShowingInsertLinkDialog error")
            }
        }
    }

    /**
     * 显示"插入链接或笔记"弹框
     */
    fun showInsertLinkDialog(
        fragment: MindMapFragment?,
        nodeLinkInfo: OpenNodeLinkEvent?,
        editor: RichTextComposerCe?,
        blockAfterInsert: ((OpenNodeLinkEvent) -> Unit)? = null
    ) {
        // With no fragment nothing is shown and any open dialog stays.
        if (fragment == null) return
        // requireActivity sits outside runCatching, so the fragment must be attached to an
        // activity when this is called.
        fragment.requireActivity().runOnUiThread {
            kotlin.runCatching {
                dismissShowingInsertLinkDialog()

                // Mind-map mode and the note guid are passed in only for the click analytics in
                // trackClickLink.
                mShowingDialog = InsertLinkOrNoteDialog(
                    fragment.requireActivity(),
                    editor,
                    fragment.isMindMapMode(),
                    fragment.getNoteGuid(),
                )
                mShowingDialog?.apply {
                    // This must come before show(). The first show() runs onCreate, which reads
                    // mCurNodeLinkInfo to prefill the search field.
                    setCurNodeLinkInfo(nodeLinkInfo, blockAfterInsert)
                    show()
                }
            }.onFailure {
                // Construction or show failures are logged and swallowed, leaving mShowingDialog
                // as it was assigned.
                MindmapHelper.logwMindMap(it, "showInsertLinkDialog error")
            }
        }
    }

    /**
     * “插入链接或笔记”弹框：
     * 1. 修改选中文本 或 输入链接/从下方笔记列表中选择笔记，插入笔记链接
     * 2. 如果没有查到符合条件的笔记，则显示默认的“无笔记/无最近笔记”提示内容
     */
    private class InsertLinkOrNoteDialog(
        ctx: Context,
        val composer: RichTextComposerCe?,
        val isMindMapMode: Boolean,
        val noteGuid: String,
    ) :
        Dialog(ctx, R.style.SuperNoteFontStyleBottomDialog),
        TaskNoteSearchContract.View,
        View.OnClickListener {

        /**
         * Link under the cursor when the dialog opens; null gives an empty search field.
         */
        private var mCurNodeLinkInfo: OpenNodeLinkEvent? = null

        /**
         * Stays null until the empty state is first needed, then holds the inflated stub so it is
         * inflated only once.
         */
        private var mEmptyView: ViewGroup? = null

        /**
         * Optional hook run after each insert, with the same type, title and url that were sent to
         * the composer.
         */
        private var mBlockAfterInsert: ((OpenNodeLinkEvent) -> Unit)? = null

        private val mAdapter: MultiTypeAdapter by lazy { MultiTypeAdapter() }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // The layout must be set before the init steps, since each of them looks views up with
            // findViewById.
            setContentView(R.layout.dialog_insert_link_or_note)
            initSearchContent()
            initTheme()
            initListener()
            initNotesList()
        }

        /**
         * 设置 Dialog 弹出后的搜索内容：
         * 1. 如果当前选中的是链接，则直接显示链接
         * 2. 如果当前选中的是笔记链接，则优先显示笔记标题，如果笔记标题为空，则显示笔记链接
         */
        private fun initSearchContent() {
            (mCurNodeLinkInfo?.takeIf { MindMapLinkClickMenuController.isNote(it) }?.title ?: mCurNodeLinkInfo?.url ?: "").run {
                // Example: a note link titled "Plan" puts "Plan" in the field with the cursor at
                // index 4. Only a null title falls back to the url. A plain link shows its url,
                // and no link info shows "".
                findViewById<EditText>(R.id.et_search_content)?.apply {
                    setText(this@run)
                    setSelection(this@run.length)
                }
            }
        }

        /**
         * 设置 Dialog 主题样式
         */
        private fun initTheme() {
            window?.apply {
                setGravity(Gravity.BOTTOM)
                setWindowAnimations(R.style.BottomDialog_Animation)
                setBackgroundDrawableResource(android.R.color.transparent)
                // Full width and height on a transparent background, so the layout's own bottom
                // content sets the visible size.
                attributes?.apply {
                    width = WindowManager.LayoutParams.MATCH_PARENT
                    height = WindowManager.LayoutParams.MATCH_PARENT
                }
                // The modified params are written back so the new width and height take effect.
                setAttributes(attributes)
            }
        }

        /**
         * 初始化相关的点击事件
         */
        private fun initListener() {
            findViewById<EditText>(R.id.et_search_content).apply {
                // 输入框
                RxTextView.textChanges(this).subscribe {
                }
                // 根据输入框的实际情况，刷新清空按钮 ❌ 和完成按钮的显示状态
                RxTextView.afterTextChangeEvents(this).subscribe {
                    // The clear button shows only while the field holds at least one character.
                    this@InsertLinkOrNoteDialog.findViewById<ImageView>(R.id.iv_clear)?.apply {
                        visibility = if (it.editable()?.isNotEmpty() == true) View.VISIBLE else View.GONE
                    }
                    this@InsertLinkOrNoteDialog.findViewById<TextView>(R.id.tv_insert)?.apply {
                        // Insert shows only when the untrimmed text is a web URL or an internal
                        // note link. For example, "hello" hides it.
                        it.editable().toString().run { visibility = if (isNetUrl(this) || isNoteLink(this)) View.VISIBLE else View.GONE }
                    }
                }
            }

            // ❌
            findViewById<ImageView>(R.id.iv_clear)?.setOnClickListener(this)
            // 关闭按钮
            findViewById<ImageView>(R.id.iv_close)?.setOnClickListener(this)
            // 插入按钮
            findViewById<TextView>(R.id.tv_insert).setOnClickListener(this)
        }

        /**
         * 初始化笔记列表
         */
        private fun initNotesList() {
            mAdapter.apply {
                register(InsertNoteSearchTitleBean::class.java, InsertNoteSearchTitleBinder())
                // Tapping a result inserts a note-linking URI built from the current account and
                // the note's guid, with the note title attached.
                register(TaskNoteSearchInfo::class.java, InsertNoteSearchItemBinder { taskNoteSearchInfo ->
                    trackClickLink(noteLink = true)
                    execCreateLink(
                        type = TYPE_NOTE,
                        noteUrl = NoteLinkHelper.getEvernoteNoteLinkingUri(
                            Global.accountManager().account,
                            taskNoteSearchInfo.noteGuid,
                            ""
                        ).toString(),
                        title = taskNoteSearchInfo.noteTitle
                    )
                })
            }

            findViewById<RecyclerView>(R.id.rv_notes)?.apply {
                layoutManager = LinearLayoutManager(context)
                adapter = mAdapter
            }
        }

        /**
         * 插入链接或笔记到文档中
         */
        private fun execCreateLink(type: String, noteUrl: String, title: String? = null) {
            // The payload always has type and url. Title is added only when non-null, so typed
            // links from onClick carry no title.
            val params = JSONBuilder
                .start()
                .put("type", type)
                .put("url", noteUrl)
            if (title != null) {
                params.put("title", title)
            }

            // With a null composer the command is skipped, but the callback still runs and the
            // dialog still closes.
            composer?.execCommand(CeJavascriptCommand.CeCommand.CREATE_LINK, params.build().toString())
            mBlockAfterInsert?.invoke(OpenNodeLinkEvent(type, title, noteUrl))
            dismissDialog()
        }

        /**
         * 埋点：点击插入链接
         */
        private fun trackClickLink(noteLink: Boolean) {
            MindMapAnalytics.trackClickLink(
                isMindMapMode = isMindMapMode,
                isNoteLink = noteLink,
                noteId = noteGuid
            )
        }

        private fun isNetUrl(input: String): Boolean = URLUtil.isUrl(input)

        private fun isNoteLink(input: String): Boolean = NoteLinkHelper.isInnerEvernoteNoteLinking(input)

        override fun onClick(v: View?) {
            when (v?.id) {
                // Clearing fires the after-text listener, which hides both the clear and insert
                // buttons.
                R.id.iv_clear -> findViewById<EditText>(R.id.et_search_content)?.setText("")
                R.id.iv_close -> dismissDialog()
                R.id.tv_insert -> {
                    // Typed inserts are always tracked with noteLink false, even when the text
                    // turns out to be a note link.
                    trackClickLink(noteLink = false)

                    // The trimmed text becomes the url. A note link gets TYPE_NOTE and anything
                    // else gets TYPE_LINK, with no title either way.
                    findViewById<EditText>(R.id.et_search_content)?.text?.toString()?.trim()?.run {
                        execCreateLink(
                            if (isNoteLink(this)) TYPE_NOTE else TYPE_LINK,
                            this
                        )
                    }
                }
            }
        }

        /**
         * 销毁 Dialog
         */
        private fun dismissDialog() {
            // The keyboard is hidden before dismissal, while the search field's view is still
            // available.
            KeyboardUtil.hideKeyboardWithView(context, findViewById(R.id.et_search_content))
            // Dismissing through the singleton, rather than dismiss(), also clears mShowingDialog.
            dismissShowingInsertLinkDialog()
        }

        /**
         * The result list and the empty view are toggled independently, so the caller chooses
         * whether both, one or neither is shown.
         */
        override fun refreshView(showResultList: Boolean, showEmptyView: Boolean, isRecently: Boolean) {
            if (showResultList) {
                // Only the list is refreshed here; its items are owned by the adapter.
                mAdapter.notifyDataSetChanged()
                findViewById<RecyclerView>(R.id.rv_notes).visibility = View.VISIBLE
            } else {
                findViewById<RecyclerView>(R.id.rv_notes).visibility = View.GONE
            }

            if (showEmptyView) {
                showEmptyView(isRecently)
            } else {
                hideEmptyView()
            }
        }

        private fun showEmptyView(recently: Boolean) {
            if (mEmptyView == null) {
                // A ViewStub can be inflated only once, so the result is cached. The cast yields
                // null if the inflated root is not a ViewGroup, and the helpers then do nothing.
                mEmptyView = findViewById<ViewStub>(R.id.vs_empty_view).inflate() as? ViewGroup
            }

            // The recent-notes state shows a title and an image. The no-results state shows help,
            // title and credit texts without the image.
            if (recently) {
                // “最近笔记”文档缺失提示
                emptyViewSetText(R.id.tv_empty_title, R.string.recently_note_empty)
                emptyViewSetVisible(R.id.tv_empty_help, false)
                emptyViewSetVisible(R.id.iv_empty_image, true)
                mEmptyView?.findViewById<ImageView>(R.id.iv_empty_image)?.apply {
                    setImageResource(R.drawable.redesign_shortcut_empty)
                }
                emptyViewSetVisible(R.id.tv_empty_artwork_credit, false)
            } else {
                // “无搜索结果”提示
                emptyViewSetText(R.id.tv_empty_help, R.string.puck_search)
                emptyViewSetText(R.id.tv_empty_title, R.string.help_no_notes_search_title)
                emptyViewSetText(R.id.tv_empty_artwork_credit, R.string.help_no_notes_search_text)
                emptyViewSetVisible(R.id.tv_empty_help, true)
                emptyViewSetVisible(R.id.iv_empty_image, false)
                emptyViewSetVisible(R.id.tv_empty_artwork_credit, true)
            }

            // Shown last, after its children are configured for the chosen state.
            mEmptyView?.visibility = View.VISIBLE
        }

        private fun hideEmptyView() {
            mEmptyView?.visibility = View.GONE
        }

        private fun emptyViewSetText(@IdRes viewId: Int, @StringRes resId: Int) {
            // Has no effect while the empty view is uninflated or lacks the id.
            mEmptyView?.findViewById<TextView>(viewId)?.textResource = resId
        }

        private fun emptyViewSetVisible(@IdRes viewId: Int, visible: Boolean) {
            mEmptyView?.findViewById<View>(viewId)?.visibility = if (visible) View.VISIBLE else View.GONE
        }

        /**
         * Called by showInsertLinkDialog before show(). Calling it after onCreate would not
         * refresh the search field.
         */
        fun setCurNodeLinkInfo(nodeLinkInfo: OpenNodeLinkEvent?, blockAfterInsert: ((OpenNodeLinkEvent) -> Unit)? = null) {
            mCurNodeLinkInfo = nodeLinkInfo
            mBlockAfterInsert = blockAfterInsert
        }
    }

}
