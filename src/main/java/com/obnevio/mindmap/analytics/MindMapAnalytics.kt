/*
 * Builds Analytics events for the mind map screens and sends them through GATracker with custom
 * dimensions. The fragment extension derives category and label from the fragment's view model and
 * adds note and user ids. mindMapAnalytics starts from an empty event and relies on its extra
 * block. The editor, mode and link helpers all funnel into mindMapAnalytics and then log the call.
 * Where the extra block runs decides which values win.
 */
package com.obnevio.mindmap.analytics

import com.evernote.android.tracker.google.GoogleAnalyticsDimension
import com.evernote.client.tracker.GATracker
import com.evernote.util.Global
import com.obnevio.mindmap.DisplayMode
import com.obnevio.mindmap.MindMapFragment
import com.obnevio.mindmap.MindmapHelper

object MindMapAnalytics {
    fun MindMapFragment.analyticsEvent(action: String, extra: (Analytics.() -> Unit)? = null) {
        Analytics().apply {
            category = "mindmap_editor"
            viewModel.displayModeData.value?.let {
                if (it == DisplayMode.OUTLINE) {
                    category = "mindmap_outline"
                }
            }
            viewModel.displayModeData.value?.apply {
                value?.let { label = "mode_$it" }
            }
            // Starts a fresh map so the note id can be stored directly, without going through
            // custom().
            custom = HashMap()
            custom!![GoogleAnalyticsDimension.NOTE_ID] = noteGuid
            custom(GoogleAnalyticsDimension.USER_ID to Global.accountManager().account.userId.toString())
            // Runs last, so a caller's block can override category, label or any dimension set
            // above.
            extra?.invoke(this)
        }.let {
            GATracker.trackEventWithCustomDimensions(it.category, action, it.label, it.custom, null)
        }
    }

    /**
     * The extension above also compiles to a method taking (fragment, action, extra), so this
     * overload needs its own JVM name to avoid a signature clash.
     */
    @JvmName("analyticsEventOf")
    fun analyticsEvent(fragment: MindMapFragment, action: String, extra: (Analytics.() -> Unit)? = null) =
        fragment.analyticsEvent(action, extra)

    fun Analytics.commonCustomParam(noteId: String) {
        this.custom(GoogleAnalyticsDimension.USER_ID to Global.accountManager().account.userId.toString())
        this.custom(GoogleAnalyticsDimension.NOTE_ID to noteId)
    }

    fun mindMapAnalytics(action: String, extra: (Analytics.() -> Unit)? = null) {
        Analytics().apply {
            // Runs before USER_ID is set, so the user id written below replaces any USER_ID the
            // block sets; category and label stay empty unless the block sets them.
            extra?.invoke(this)
            this.custom(GoogleAnalyticsDimension.USER_ID to Global.accountManager().account.userId.toString())
        }.let {
            GATracker.trackEventWithCustomDimensions(it.category, action, it.label, it.custom, null)
        }
    }

    fun mindMapEditorAnalytics(action: String, _label: String, noteId: String) {
        mindMapAnalytics(action) {
            apply {
                category = "mindmap_editor"
                label = _label
                commonCustomParam(noteId)
            }
        }
        // Logging happens after the event is sent.
        MindmapHelper.logiMindMap("mindMapEditorAnalytics action:$action  _label:$_label  noteId:$noteId")
    }

    fun mindMapModeAnalytics(action: String, noteId: String) {
        mindMapEditorAnalytics(action, "mode_mindmap", noteId)
    }

    fun outLineEditorAnalytics(action: String, _label: String, noteId: String) {
        mindMapAnalytics(action) {
            apply {
                category = "mode_outline"
                label = _label
                commonCustomParam(noteId)
            }
        }
        MindmapHelper.logiMindMap("outLineEditorAnalytics action:$action  _label:$_label  noteId:$noteId")
    }

    fun outLineModeAnalytics(action: String, noteId: String) {
        outLineEditorAnalytics(action, "mode_outline", noteId)
    }

    /**
     * For example, isMindMapMode false with isNoteLink true sends "click_select_note_link" with
     * category "mode_outline" and label "mode_outline".
     */
    fun trackClickLink(isMindMapMode: Boolean, isNoteLink: Boolean, noteId: String) {
        trackMindMapLink(isMindMapMode, if (isNoteLink) "click_select_note_link" else "click_select_external_link", noteId)
    }

    fun trackMindMapLink(isMindMapMode: Boolean, action: String, noteId: String) {
        if (isMindMapMode) {
            mindMapModeAnalytics(action, noteId)
        } else {
            outLineModeAnalytics(action, noteId)
        }
    }

    fun trackQuickLookLink(isMindMapMode: Boolean, isNoteLink: Boolean, noteId: String) {
        trackMindMapLink(isMindMapMode, if (isNoteLink) "click_quick_look_note_link" else "click_quick_look_external_link", noteId)
    }
}
