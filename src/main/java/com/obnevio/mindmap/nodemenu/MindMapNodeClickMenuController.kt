/*
 * Shows a popup of node actions (cut, copy, paste, edit) just above a clicked mind map node, then
 * sends the chosen item's command to the editor. Node coordinates come in relative to the anchor
 * view and are turned into screen coordinates. The popup and its last screen position live in
 * shared object fields. Each show first requests dismissal of the previous menu, scroll updates
 * move the stored Y, and dismissal clears all three fields on the UI thread.
 */
package com.obnevio.mindmap.nodemenu

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.view.children
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand.CeCommand
import com.microsoft.appcenter.utils.HandlerUtils
import com.obnevio.everconnection.R
import com.obnevio.mindmap.MindmapHelper
import com.obnevio.mindmap.guide.MindMapGuideController
import com.obnevio.mindmap.toolbar.execCommand
import org.jetbrains.anko.dip
import org.jetbrains.anko.runOnUiThread
import kotlin.math.roundToInt

object MindMapNodeClickMenuController {
    @JvmField
    var mShowingMenu: PopupWindow? = null

    // popupWindow显示位置
    @JvmField
    var mLastX: Int? = null
    @JvmField
    var mLastY: Int? = null

    /**
     * 显示节点点击菜单
     */
    @JvmName("showNodeClickMenuAt")
    fun showNodeClickMenu(
        anchor: View?, editor: RichTextComposerCe?, nodeX: Double, nodeY: Double, nodeWidth: Double,
        canCut: Boolean?, onDismissListener: PopupWindow.OnDismissListener
    ) = anchor.showNodeClickMenu(editor, nodeX, nodeY, nodeWidth, canCut, onDismissListener)

    fun View?.showNodeClickMenu(
        editor: RichTextComposerCe?,
        nodeX: Double,
        nodeY: Double,
        nodeWidth: Double,
        canCut: Boolean?,
        onDismissListener: PopupWindow.OnDismissListener
    ) {
        // A null anchor or context returns silently, so no menu appears and the dismiss listener
        // is never attached.
        val root = this ?: return
        val context = root.context ?: return
        context.runOnUiThread {
            try {
                // Requests dismissal of any earlier menu so that only one node menu is tracked at
                // a time.
                dismissShowingNodeMenu()

                //转换为屏幕坐标
                val location = IntArray(2)
                // Adding the anchor's on-screen offset to the node's relative coordinates gives
                // the absolute position that showAtLocation expects.
                root.getLocationOnScreen(location)
                root.showMenu(
                    editor,
                    nodeX,
                    location[0],
                    nodeY,
                    location[1],
                    nodeWidth,
                    canCut
                )
                // Attached only after showMenu has assigned the new popup; if showMenu throws, the
                // error is only logged and no listener is set.
                mShowingMenu?.setOnDismissListener(onDismissListener)
            } catch (e: Throwable) {
                MindmapHelper.logwMindMap(e, "showNodeClickMenu error")
            }
        }
    }

    // 显示节点操作菜单
    fun View.showMenu(
        editor: RichTextComposerCe?,
        nodeX: Double,
        editorX: Int,
        nodeY: Double,
        editorY: Int,
        nodeWidth: Double,
        canCut: Boolean?
    ) {
        val menuView =
            LayoutInflater.from(context).inflate(R.layout.menu_mind_map_node_click, null)
        val replaceActionBtn = menuView.findViewById<View>(R.id.tv_cut)
        replaceActionBtn.visibility = if (canCut == true) View.VISIBLE else View.GONE

        // Measuring unconstrained yields the menu's natural size, needed for centering before the
        // popup exists.
        menuView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)

        // Centers the menu over the node, e.g. nodeX 100, width 80, menu 200 wide gives
        // 100+40-100=40, plus editorX 16 gives 56; the clamp stops it starting left of the anchor.
        val showingX =
            (editorX + (nodeX + nodeWidth / 2 - menuView.measuredWidth / 2).coerceAtLeast(
                0.0
            )).roundToInt()
        // Puts the menu's bottom 5dp above the node's top; near the anchor's top the offset clamps
        // to 0, so the menu may cover the node.
        val showingY =
            (editorY + (nodeY - (context.dip(5) + menuView.measuredHeight)).coerceAtLeast(0.0)).roundToInt()

        // 给菜单项设置点击事件
        (menuView as? LinearLayout)?.children?.filterIsInstance<TextView>()?.forEach { item ->
            item.setOnClickListener {
                val command = it.id.getCommandById()
                MindmapHelper.logiMindMap("showNodeClickPopupMenu click ${command}")
                editor.execCommand(command)
                MindMapGuideController.hidePrompt()
                dismissShowingNodeMenu()
            }
        }

        MindmapHelper.logiMindMap("showNodeClickPopupMenu: x-${x} ;y-${y}; showingX-$showingX;showingY-$showingY")
        mShowingMenu = PopupWindow(menuView, WRAP_CONTENT, WRAP_CONTENT)
        mLastX = showingX
        mLastY = showingY
        mShowingMenu?.showAtLocation(this, Gravity.NO_GRAVITY, showingX, showingY)
    }

    /**
     * Any id other than cut, copy or paste maps to the edit command.
     */
    fun Int.getCommandById(): CeCommand {
        return when (this) {
            R.id.tv_cut -> CeCommand.MIND_MAP_CUT_NODE
            R.id.tv_copy -> CeCommand.MIND_MAP_COPY_NODE
            R.id.tv_paste -> CeCommand.MIND_MAP_PASTE_NODE
            else -> CeCommand.MIND_MAP_EDIT_NODE
        }
    }

    /**
     * offsetY is subtracted from the stored Y and saved back, so each call moves the menu relative
     * to its previous position; a positive value moves it up.
     */
    fun updateNodeClickMenuWhenScroll(offsetY: Int) {
        MindmapHelper.logiMindMap("updateNodeClickMenuWhenScroll :  isShowing:${mShowingMenu?.isShowing} offsetY-$offsetY")
        mShowingMenu?.run {
            if (isShowing && mLastX != null && mLastY != null) {
                MindmapHelper.logiMindMap(
                    "updateNodeClickMenuWhenScroll :  x-${mLastX} y-${mLastY} offsetY-$offsetY"
                )
                update(mLastX!!, mLastY!! - offsetY, width, height)
                mLastY = mLastY!! - offsetY
            }
        }
    }

    fun dismissShowingNodeMenu() {
        // 在主线程执行
        HandlerUtils.runOnUiThread {
            try {
                // Fields are cleared only when the menu is showing; a failed dismiss still clears
                // them in the catch.
                if (mShowingMenu?.isShowing == true) {
                    mShowingMenu?.dismiss()
                    mShowingMenu = null
                    mLastX = null
                    mLastY = null
                }
            } catch (e: Throwable) {
                mShowingMenu = null
                mLastX = null
                mLastY = null
                MindmapHelper.logwMindMap(e, "dismissShowingNodeMenu error")
            }
        }
    }
}
