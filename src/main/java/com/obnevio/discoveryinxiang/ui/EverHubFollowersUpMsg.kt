/*
 * Shows a one-off snackbar reporting newly gained followers. ifShowMsg asks the server for the
 * count and calls showMsg only for a positive number. showMsg anchors a snackbar to the first
 * child of the activity's content view and empties its stock background and padding. It then
 * inflates a custom message layout into it. Tapping the message opens the follow screen and
 * dismisses the snackbar.
 */
package com.obnevio.discoveryinxiang.ui

import android.support.design.widget.HackedSnackbar
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.IdRes
import androidx.appcompat.view.ContextThemeWrapper
import androidx.fragment.app.FragmentActivity
import com.obnevio.discoveryinxiang.EverHubFollowActivity
import com.obnevio.discoveryinxiang.net.EverHubFollowRequest
import com.obnevio.everconnection.R

object EverHubFollowersUpMsg {
    const val MAX_SHOW_VALUE = 9999


    /**
     * 将控件 [childId] 相关的 padding 内边距置空
     */
    fun ViewGroup.clearViewPadding(@IdRes childId: Int) {
        // Only children whose params are LinearLayout.LayoutParams are changed. Their weight drops
        // to 0 so they stop taking spare width next to the inflated layout.
        findViewById<View>(childId)?.let {
            val params = it.layoutParams
            if (params is LinearLayout.LayoutParams) {
                params.weight = 0f
                it.setPadding(0, 0, 0, 0)
            }
        }
    }

    fun ifShowMsg(activity: FragmentActivity?) {
        EverHubFollowRequest.requestNewFollowCount {
            // A null count or zero ends here without any UI work.
            if (it != null && it > 0) {
                showMsg(activity, it)
            }
        }
    }

    fun showMsg(activity: FragmentActivity?, count: Int) {
        // Covers both a null activity and a finishing one, since null != false is true.
        if (activity?.isFinishing != false) {
            return
        }
        val rootView = activity.findViewById<View>(android.R.id.content)
            ?.let { it as? ViewGroup }
        // The snackbar needs the first content child as its anchor. Without it nothing is shown.
        if (rootView?.getChildAt(0) == null) {
            return
        }
        val snackbar = HackedSnackbar.make(
            activity.findViewById<View>(android.R.id.content)
                ?.let { it as? ViewGroup }?.getChildAt(0)!!, "", HackedSnackbar.LENGTH_SHORT
        )
        val snackbarView = snackbar.view
        if (snackbarView is ViewGroup) {
            snackbarView.run {
                setBackgroundColor(activity.resources.getColor(R.color.transparent))
                setPadding(0, 0, 0, 0)

                //重置 SnackBar 文本与按钮的 weight 和 padding
                clearViewPadding(com.obnevio.album.R.id.snackbar_text)
                clearViewPadding(com.obnevio.album.R.id.snackbar_action)

                // The light AppCompat overlay gives the inflated layout a light theme regardless
                // of the activity theme.
                LayoutInflater.from(
                    ContextThemeWrapper(
                        activity,
                        R.style.ThemeOverlay_AppCompat_Light
                    )
                ).inflate(R.layout.ever_hub_followers_up_msg, this, true)
                    .let {
                        // With attachToRoot true, inflate returns the snackbar view itself, so the
                        // lookup searches the whole snackbar.
                        if (it is ViewGroup) {
                            it.findViewById<TextView>(R.id.tv_follow_msg)
                                ?.let { tvMsg ->
                                    tvMsg.text = String.format(
                                        activity.getString(R.string.add_followers_msg),
                                        if (count > MAX_SHOW_VALUE) "${MAX_SHOW_VALUE}+" else count
                                    )
                                    tvMsg.setOnClickListener {
                                        EverHubFollowActivity.startSelfFollow(
                                            activity,
                                            1
                                        )
                                        // Dismissed after starting the activity so the snackbar is
                                        // not left over the new screen.
                                        snackbar.dismiss()
                                    }
                                }
                        }
                    }
            }
        }
        snackbar.show()
    }
}
