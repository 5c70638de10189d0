/*
 * Shows a bottom dialog menu for a tapped mind-map node link, and opens, edits or removes that
 * link. The showLinkClickMenu entry points first dismiss any open menu, then build a
 * MindMapLinkClickMenu, store it in the shared mShowingMenu field and show it with the link event.
 * Each button click calls openLink, the insert-link dialog controller or an editor unlink command,
 * and then dismisses the menu, which clears mShowingMenu. Errors are caught and logged, not
 * thrown.
 */
package com.obnevio.mindmap.link

import android.app.Dialog
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.evernote.android.ce.event.OpenNodeLinkEvent
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand
import com.microsoft.appcenter.utils.HandlerUtils
import com.obnevio.everconnection.R
import com.obnevio.discoveryinxiang.EverHubNoteDetailWebActivity
import com.obnevio.mindmap.MindMapFragment
import com.obnevio.mindmap.MindmapHelper
import com.obnevio.mindmap.analytics.MindMapAnalytics
import com.obnevio.mindmap.toolbar.execCommand

object MindMapLinkClickMenuController {

    /**
     * A null event gives false, because the safe call yields null and null never equals "note".
     */
    fun OpenNodeLinkEvent?.isNote() = this?.type == "note"

    /**
     * The JVM name differs because the extension above compiles to the same
     * isNote(OpenNodeLinkEvent) signature.
     */
    @JvmName("isNoteLink")
    fun isNote(event: OpenNodeLinkEvent?) = event.isNote()

    fun openLink(
        fragment: MindMapFragment?,
        relatedUrl: OpenNodeLinkEvent?,
        editor: RichTextComposerCe?
    ) {
        runCatching {
            fragment?.run {
                // On the UI thread the block runs at once, so its errors reach runCatching. From
                // another thread it is queued and runs after this call returns.
                requireActivity().runOnUiThread {
                    relatedUrl?.run {
                        // Links without a scheme (other than note links) are opened as http
                        val prefix = if (isNote() || url.startWithHttp()) "" else "http://"
                        val link = "$prefix$url"
                        // EverHub note URLs open in their own web activity, started from the
                        // fragment's activity. All other links go to the editor's link handler.
                        if (link.isEverHubUrl()) {
                            EverHubNoteDetailWebActivity.startWithUrl(activity, link)
                        } else {
                            // normalizeScheme lowercases the scheme part of the parsed URI.
                            editor?.onOpenLink(Uri.parse(link).normalizeScheme(), false)
                        }
                        // Recorded after either open path, using the fragment's mode and note
                        // GUID.
                        MindMapAnalytics.trackQuickLookLink(
                            isMindMapMode(),
                            relatedUrl.isNote(),
                            noteGuid
                        )
                    }
                }
            }
        }.exceptionOrNull()?.let { MindmapHelper.logwMindMap(it, "openLink error") }
    }

    fun String?.isEverHubUrl(): Boolean {
        return startWithHttp() && this?.contains("obnevio.com/everhub/note/") == true
    }

    fun String?.startWithHttp(): Boolean {
        return this != null && (startsWith("https://") || startsWith("http://"))
    }

    /**
     * Renamed for the same signature clash as isNoteLink. It forwards to the extension below.
     */
    @JvmName("showLinkClickMenuFor")
    fun showLinkClickMenu(fragment: MindMapFragment?, nodeLinkInfo: OpenNodeLinkEvent?, editor: RichTextComposerCe?) =
        fragment.showLinkClickMenu(nodeLinkInfo, editor)

    fun MindMapFragment?.showLinkClickMenu(
        nodeLinkInfo: OpenNodeLinkEvent?,
        editor: RichTextComposerCe?
    ) {
        // A null fragment does nothing.
        this?.apply {
            requireActivity().runOnUiThread {
                runCatching {
                    // Closes any earlier menu so that mShowingMenu refers to only one dialog.
                    dismissShowingLinkMenu()
                    // The Dialog constructor calls requireContext, which would throw on a detached
                    // fragment.
                    if (context != null) {
                        mShowingMenu = MindMapLinkClickMenu(this, editor)
                        mShowingMenu?.run {
                            setOpenNodeLinkEvent(nodeLinkInfo)
                            show()
                        }
                    }
                }.exceptionOrNull()?.let { e -> MindmapHelper.logwMindMap(e, "showLinkClickMenu error") }
            }
        }
    }

    /**
     * Lives on the object, so one reference is shared by every fragment. It is set when a menu is
     * shown and cleared when it is dismissed.
     */
    @JvmField
    var mShowingMenu: MindMapLinkClickMenu? = null

    class MindMapLinkClickMenu(
        val mindMapFragment: MindMapFragment,
        val editor: RichTextComposerCe?
    ) : Dialog(mindMapFragment.requireContext(), R.style.SuperNoteFontStyleBottomDialog),
        View.OnClickListener {

        private var mNodeLinkInfo: OpenNodeLinkEvent? = null

        /**
         * Runs on the first show(), after setOpenNodeLinkEvent. The views exist only after
         * setContentView, so the listeners must be added after it.
         */
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.dialog_mind_map_link_click_menu)
            initTheme()
            initListener()
        }

        fun initTheme() {
            window?.let {
                it.setGravity(Gravity.BOTTOM)
                it.setWindowAnimations(R.style.BottomDialog_Animation)
                it.setBackgroundDrawableResource(R.color.penkit_dialog_bg_half_transparent)
                // Full-screen size lets the half-transparent background cover the screen, with the
                // content held at the bottom by the gravity setting.
                val params = it.attributes
                params?.let { p ->
                    p.width = ViewGroup.LayoutParams.MATCH_PARENT
                    p.height = ViewGroup.LayoutParams.MATCH_PARENT
                }
                // The attributes are assigned back so that the window applies the changed size.
                it.attributes = params
            }
        }

        fun initListener() {
            findViewById<TextView>(R.id.tv_quick_preview).setOnClickListener(this)
            findViewById<TextView>(R.id.tv_edit_link).setOnClickListener(this)
            findViewById<TextView>(R.id.tv_delete_link).setOnClickListener(this)
            findViewById<TextView>(R.id.tv_cancel).setOnClickListener(this)
        }

        fun setOpenNodeLinkEvent(nodeLinkInfo: OpenNodeLinkEvent?) {
            mNodeLinkInfo = nodeLinkInfo
        }

        override fun onClick(v: View?) {
            // The cancel button and any other id do nothing here and only dismiss the menu.
            when (v?.id) {
                R.id.tv_quick_preview -> openLink(mindMapFragment, mNodeLinkInfo, editor)
                R.id.tv_edit_link -> MindMapInsertLinkDialogController.showInsertLinkDialog(mindMapFragment, mNodeLinkInfo, editor)
                R.id.tv_delete_link -> {
                    // Runs the editor's unlink command, then clears the fragment's current-node
                    // link state.
                    editor?.execCommand(CeJavascriptCommand.CeCommand.MIND_MAP_UNLINK)
                    mindMapFragment.clearCurNodeLink()
                }
                else -> {
                }
            }
            // Every click closes the menu, even after a quick preview.
            dismissShowingLinkMenu()
        }
    }

    fun dismissShowingLinkMenu() {
        HandlerUtils.runOnUiThread {
            runCatching {
                // A menu that is not showing is left in the field.
                mShowingMenu?.takeIf { it.isShowing }?.run {
                    dismiss()
                    mShowingMenu = null
                }
            }.exceptionOrNull()?.let {
                // After an error the reference is dropped, so the next menu starts from an empty
                // field.
                mShowingMenu = null
                MindmapHelper.logwMindMap(it, "dismissShowingLinkMenu error")
            }
        }
    }
}
