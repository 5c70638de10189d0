/*
 * Builds the hub home screen: a tab strip with two custom tab views added in code, plus a search
 * icon that opens note search and logs an analytics event. Choosing the second tab never sticks,
 * because the listener reselects the last other tab after a delay. lastPosition is the only state
 * carried between those callbacks.
 */
package com.obnevio.discoveryinxiang

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.evernote.client.tracker.GATracker
import com.google.android.material.tabs.TabLayout
import com.obnevio.base.BaseFragment
import com.obnevio.discoveryinxiang.ui.EverHubFollowersUpMsg
import com.obnevio.everconnection.R

class EverHubHomeFragment : BaseFragment() {

    /**
     * Index of the latest selected tab other than index 1; it starts at 0, the first tab, and is
     * read back when the second tab is chosen.
     */
    @JvmField
    var lastPosition = 0

    fun ifShowFollowersUpMsg() {
        EverHubFollowersUpMsg.ifShowMsg(activity)
    }

    fun launchEverhubSearchActivity() {
        EverHubNoteSearchActivity.launcher(activity)
        GATracker.trackEvent("discover", "shitang", "click_search")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.ever_hub_home_fragment, container, false)
    }

    /**
     * Every lookup here goes through requireView, which throws unless onCreateView has already
     * returned a view.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val inflater = LayoutInflater.from(context)
        val recommend = inflater.inflate(R.layout.everhub_tab_indicator_item, requireView().findViewById(R.id.hub_tab_layout), false)
        val recommendText = recommend.findViewById<TextView>(R.id.tab_name)
        recommendText.setText(R.string.main_tab_home)
        requireView().findViewById<TabLayout>(R.id.hub_tab_layout)
                .addTab(requireView().findViewById<TabLayout>(R.id.hub_tab_layout)
                        .newTab().setCustomView(recommend))

        val follow = inflater.inflate(R.layout.everhub_tab_indicator_item, requireView().findViewById(R.id.hub_tab_layout), false)
        requireView().findViewById<TabLayout>(R.id.hub_tab_layout)
                .addTab(requireView().findViewById<TabLayout>(R.id.hub_tab_layout)
                        .newTab().setCustomView(follow))
        requireView().findViewById<TabLayout>(R.id.hub_tab_layout)
                .addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
                    override fun onTabSelected(tab: TabLayout.Tab?) {
                        // For example, with lastPosition 0, tapping tab 1 selects it, then 300 ms
                        // later tab 0 is selected again. That selection re-enters this listener
                        // through the else branch and stores 0 again.
                        if (tab?.position == 1) {
                            runCatching {
                                requireView().findViewById<TabLayout>(R.id.hub_tab_layout).postDelayed({
                                    // 切回上一个选中的标签
                                    val tab = this@EverHubHomeFragment.view?.findViewById<TabLayout>(R.id.hub_tab_layout)?.getTabAt(lastPosition)
                                    tab?.select()
                                }, 300)
                            }
                        } else {
                            runCatching {
                                lastPosition = tab!!.position
                            }
                        }
                    }

                    override fun onTabReselected(tab: TabLayout.Tab?) = Unit

                    override fun onTabUnselected(tab: TabLayout.Tab?) = Unit
                })
        requireView().findViewById<ImageView>(R.id.everhub_search)
                .setOnClickListener { launchEverhubSearchActivity() }
    }

}
