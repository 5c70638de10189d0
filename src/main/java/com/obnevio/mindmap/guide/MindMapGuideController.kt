/*
 * Shows one-time onboarding prompts on the mind map screen, each highlighting a view with a
 * tap-target bubble. showGuide checks the activity, login state, a per-user preference flag and
 * orientation, then builds the prompt through createPrompt and shows it either at once or after
 * the next layout pass. At most one prompt is tracked, in the shared mGuidePrompt field, which
 * hidePrompt and the prompt's hide listener clear. The guide is marked as seen only when its
 * prompt finishes hiding.
 */
package com.obnevio.mindmap.guide

import android.app.Activity
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver

import androidx.interpolator.view.animation.FastOutSlowInInterpolator

import com.evernote.Preferences
import com.evernote.ui.EvernoteFragmentActivity
import com.evernote.util.ActivityUtil
import com.evernote.util.Global
import com.obnevio.everconnection.R

import org.jetbrains.anko.dip

import uk.co.samuelwall.materialtaptargetprompt.MaterialTapTargetPrompt

/**
 * 思维导图引导 GuideController
 */
object MindMapGuideController {

    //PREFER
    const val PREFER_MIND_MAP_GUIDE = "prefer_mind_map_guide"

    /**
     * 思维导图：切换模式 点击技巧
     */
    const val GUIDE_SWITCH_MODE = "guide_switch_mode"

    /**
     * 思维导图：新增节点 点击引导
     */
    const val GUIDE_ADD_NODE = "guide_add_node"

    /**
     * 思维导图：调整缩进 点击技巧
     */
    const val GUIDE_ADJUST_INDENT = "guide_adjust_indent"


    /**
     * 主场教育Onboarding引导
     */
    @JvmField
    var mGuidePrompt: MaterialTapTargetPrompt? = null

    /**
     * Maps a guide key to its prompt text resource, and any other key falls back to
     * R.string.empty.
     */
    fun String.getGuideText() : Int{
        return when (this) {
            GUIDE_ADJUST_INDENT -> {
                R.string.guide_adjust_indent
            }
            GUIDE_SWITCH_MODE -> {
                R.string.guide_switch_mode
            }
            GUIDE_ADD_NODE -> {
                R.string.guide_add_node
            }
            else -> {
                R.string.empty
            }
        }
    }


    /**
     * 生成key，和userId绑定
     */
    fun String.getKeyWithUserTag() = "${Global.accountManager().account.userId}_$this"


    /**
     * 清除引导提示框
     */
    fun hidePrompt() {
        // Dismisses the tracked prompt, if any, and clears the shared reference so a new prompt
        // can take its place.
        mGuidePrompt?.dismiss(false)
        mGuidePrompt = null
    }

    /**
     * 是否提示过此引导
     * @receiver 引导id
     * @return 是否提示过此引导
     */
    fun String.hasShowGuide(): Boolean {
        // Reads a per-user key from the mind map preference file, so user id 42 and GUIDE_ADD_NODE
        // give "42_guide_add_node". A missing entry counts as not shown.
        return Preferences.getBooleanValue(PREFER_MIND_MAP_GUIDE,
                getKeyWithUserTag(), false)
    }

    /**
     * Marks the guide as seen for the current account, and it is called from the prompt's
     * hide-complete callback.
     */
    fun String.setHasShowGuide() {
        Preferences.writeBoolean(PREFER_MIND_MAP_GUIDE, getKeyWithUserTag(), true)
    }

    /**
     * Builds the prompt without showing it. The focal radius is a third of the measured width, but
     * never below 50dp, so a 300 px wide view gives 100 px unless 50dp is larger. An unmeasured
     * view, with a width of zero, gets just the 50dp floor.
     */
    fun View.createPrompt(mActivity: Activity, keyName: String, blockOnHide:(() -> Unit)?) : MaterialTapTargetPrompt? {
        return MaterialTapTargetPrompt.Builder(mActivity)
                .setTarget(this)
                .setBackgroundColourFromRes(R.color.new_evernote_green)
                .setPrimaryTextColourFromRes(com.obnevio.album.R.color.yxcommon_day_ffffff)
                .setPrimaryTextSize(R.dimen.create_task_guid_prompt_size)
                .setFocalRadius((measuredWidth / 3).coerceAtLeast(mActivity.dip(50)).toFloat())
                .setCaptureTouchEventOutsidePrompt(true)
                .setPrimaryText(keyName.getGuideText())
                .setAnimationInterpolator(FastOutSlowInInterpolator())
                .setMaxTextWidth(R.dimen.redesign_main_prompt_width)
                .setOnHidePromptListener(object : MaterialTapTargetPrompt.OnHidePromptListener {
                    // Nothing is done when hiding starts, and all cleanup waits for hide
                    // completion.
                    override fun onHidePrompt(event: MotionEvent?, tappedTarget: Boolean) {
                    }

                    override fun onHidePromptComplete() {
                        // Runs the caller's callback first, then records the guide as shown and
                        // forgets the prompt, so this user will not see the guide again.
                        blockOnHide?.let { it() }
                        keyName.setHasShowGuide()
                        mGuidePrompt = null
                    }
                })
                .create()
    }

    /**
     * 展示引导提示，每个用户每个引导只展示一次
     */
    @JvmName("showGuideAt")
    fun showGuide(anchorView: View, activity: Activity?, keyName: String, blockOnHide: (() -> Unit)? = null) =
        anchorView.showGuide(activity, keyName, blockOnHide)

    fun View.showGuide(activity: Activity?,
                       keyName: String,
                       blockOnHide: (() -> Unit)? = null) {
        // A null or finishing activity gets no prompt.
        if (activity == null || activity.isFinishing) {
            return
        }

        // Guide flags are keyed by user id, so nothing is shown without a logged-in account.
        if (!Global.accountManager().account.isLoggedIn) {
            return
        }

        if (keyName.hasShowGuide()) {
            return
        }

        // Only the indent guide depends on the soft keyboard.
        val keyboard = keyName == GUIDE_ADJUST_INDENT

        // The indent guide is never shown in landscape.
        if (ActivityUtil.isLandscape(activity) && keyboard) {
            return
        }

        // Clears any earlier prompt so that only one is tracked at a time.
        hidePrompt()

        if (!keyboard || activity !is EvernoteFragmentActivity || !activity.isSoftKeyboardVisible) {
            // Waits for the next global layout so the target view has been measured, and the
            // listener removes itself so it fires only once.
            viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    this@showGuide.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    mGuidePrompt = this@showGuide.createPrompt(activity, keyName, blockOnHide)
                    mGuidePrompt?.show()
                }
            })
        } else {
            // 键盘弹出时直接展示，否则等布局完成后再展示
            mGuidePrompt = createPrompt(activity, keyName, blockOnHide)
            mGuidePrompt?.show()
        }
    }
}
