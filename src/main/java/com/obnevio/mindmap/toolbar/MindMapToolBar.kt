/*
 * Wires the mind map toolbar buttons to editor bridge commands and tracks their enabled state. The
 * init block attaches click commands and registers each view in notifications under an event key.
 * updateState later takes a Boolean map keyed by those names and dims or enables each button,
 * while the "hidden" key toggles the whole container. switchMode swaps which indent or add-node
 * buttons are shown, then hides the container. The link button opens a dialog seeded with
 * relatedUrl, and both updateState and the dialog callback overwrite that value.
 */
package com.obnevio.mindmap.toolbar

import android.app.Activity
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.LifecycleObserver

import com.evernote.android.ce.event.OpenNodeLinkEvent
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.note.composer.richtext.ce.CeJavascriptBridge
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand.CeCommand
import com.obnevio.everconnection.R
import com.obnevio.mindmap.DisplayMode
import com.obnevio.mindmap.MindMapFragment
import com.obnevio.mindmap.guide.MindMapGuideController
import com.obnevio.mindmap.link.MindMapInsertLinkDialogController
import com.obnevio.mindmap.nodemenu.MindMapNodeClickMenuController

import kotlinx.android.extensions.LayoutContainer
import org.jetbrains.anko.sdk27.coroutines.onClick

/**
 * 心得地图工具条
 */
open class MindMapToolBar(
        final override val containerView: View,
        private val composer: RichTextComposerCe,
        private val mindMapFragment: MindMapFragment
) : LayoutContainer, LifecycleObserver {
    /**
     * Link of the current node, passed to the insert-link dialog. It is set by updateState and by
     * the dialog callback, and cleared by clearCurLink.
     */
    private var relatedUrl: OpenNodeLinkEvent? = null

    /**
     * Event key to view, with keys matching the Boolean map in updateState. Only the "hidden"
     * entry is not an image view.
     */
    private val notifications = HashMap<String, View>()

    private var curDisplayMode = DisplayMode.MINDMAP

    init {
        // Registered under "hidden", so updateState treats this entry as container visibility, not
        // as a button's enabled state.
        notifications["hidden"] = containerView

        containerView.findViewById<AppCompatImageView>(R.id.increase_indent).cmd(CeCommand.MIND_MAP_INCREASEINDENT).listen("canIncreaseIndent")
        containerView.findViewById<AppCompatImageView>(R.id.decrease_indent).cmd(CeCommand.MIND_MAP_DESCREASEINDENT).listen("canDecreaseIndent")
        containerView.findViewById<AppCompatImageView>(R.id.sibling).cmd(CeCommand.MIND_MAP_ADD_SIBLING).listen("canAddSibling")
        containerView.findViewById<AppCompatImageView>(R.id.child).cmd(CeCommand.MIND_MAP_ADD_CHILD).listen("canAddChild")

        // No cmd here: the listener set below opens a dialog instead of sending a bridge command.
        containerView.findViewById<AppCompatImageView>(R.id.link).listen("canEditLink")

        containerView.findViewById<AppCompatImageView>(R.id.undo).cmd(CeCommand.MIND_MAP_UNDO).listen("undo")
        containerView.findViewById<AppCompatImageView>(R.id.redo).cmd(CeCommand.MIND_MAP_REDO).listen("redo")
        containerView.findViewById<AppCompatImageView>(R.id.delete).cmd(CeCommand.MIND_MAP_DELETE_NODE).listen("canDeleteNode")
        containerView.findViewById<AppCompatImageView>(R.id.link).setOnClickListener {
            MindMapNodeClickMenuController.dismissShowingNodeMenu()
            MindMapInsertLinkDialogController.showInsertLinkDialog(mindMapFragment, relatedUrl, composer) {
                relatedUrl = it
            }
        }
    }

    fun clearCurLink() {
        relatedUrl = null
    }

    private fun AppCompatImageView.cmd(command: CeCommand): AppCompatImageView {
        onClick {
            MindMapNodeClickMenuController.dismissShowingNodeMenu()
            // If the composer has no bridge, the click only dismisses the node menu.
            composer.mBridge?.execCommand(command)
        }
        return this
    }

    fun isMindMapMode() = curDisplayMode == DisplayMode.MINDMAP

    /**
     * A second view registered under the same key replaces the first.
     */
    private fun AppCompatImageView.listen(event: String): AppCompatImageView {
        notifications[event] = this
        return this
    }

    private fun showModeGuide() {
        // Silently skips the guide when the context is not an Activity.
        val activity = containerView.context as? Activity ?: return
        val anchorView = activity.findViewById<LinearLayout>(R.id.ll_mode_menu)
        if (isMindMapMode()) {
            MindMapGuideController.showGuide(anchorView, activity, "guide_add_node")
        } else {
            MindMapGuideController.showGuide(anchorView, activity, "guide_adjust_indent")
        }
    }

    /**
     * OUTLINE shows the indent buttons and hides sibling and child, and MINDMAP does the reverse.
     * Any other mode hides all four.
     */
    fun switchMode(mode: DisplayMode) {
        curDisplayMode = mode
        arrayOf(containerView.findViewById<AppCompatImageView>(R.id.decrease_indent), containerView.findViewById<AppCompatImageView>(R.id.increase_indent)).forEach {
            it.visibility = if (mode == DisplayMode.OUTLINE) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
        arrayOf(containerView.findViewById<AppCompatImageView>(R.id.sibling), containerView.findViewById<AppCompatImageView>(R.id.child)).forEach {
            it.visibility = if (mode == DisplayMode.MINDMAP) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
        // The container stays hidden until updateState reports "hidden" as false or missing.
        containerView.visibility = View.GONE
    }

    /**
     * first replaces relatedUrl even when it is null. A null map or a missing key disables that
     * button.
     */
    fun updateState(toolModel: Pair<OpenNodeLinkEvent?, Map<String, Boolean>?>) {
        relatedUrl = toolModel.first
        notifications.forEach {
            if (it.value is AppCompatImageView) {
                (it.value as AppCompatImageView).actionActive = toolModel.second?.get(it.key) ?: false
            } else {
                // The logic is inverted: "hidden" true gives GONE. For example, {"hidden": false},
                // a missing key or a null map makes the toolbar VISIBLE and shows the mode guide.
                val visible = toolModel.second?.get(it.key) ?: false
                it.value.visibility = if (visible) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
                // The guide is requested on every update that leaves the toolbar visible.
                if (it.value.visibility == View.VISIBLE) showModeGuide()
            }
        }
    }

}

/**
 * Returns null when the composer or its bridge is null, otherwise the builder that was sent.
 */
fun RichTextComposerCe?.execCommand(cmd: CeCommand, encodedJson: String? = null): CeJavascriptCommand.Builder? =
        this?.mBridge?.execCommand(cmd, encodedJson)

/**
 * JSON data is attached only when it is non-null, and the builder is returned after it has been
 * executed.
 */
private fun CeJavascriptBridge.execCommand(cmd: CeCommand, encodedJson: String? = null): CeJavascriptCommand.Builder {
    val builder = CeJavascriptCommand.Builder(cmd)
    if (encodedJson != null) {
        builder.encodedJsonData(encodedJson)
    }
    execCommand(builder)
    return builder
}

/**
 * Uses the enabled state as the visual cue as well: enabled buttons are fully opaque and disabled
 * ones are drawn at 0.3 alpha. The getter reads isEnabled.
 */
private var AppCompatImageView.actionActive: Boolean
    get() = isEnabled
    set(value) {
        alpha = if (value) {
            1.0f
        } else {
            0.3f
        }
        isEnabled = value
    }
