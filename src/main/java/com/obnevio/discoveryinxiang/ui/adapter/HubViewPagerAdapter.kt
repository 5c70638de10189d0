/*
 * Supplies a two-page ViewPager: position 0 creates an EverHubFragment, and every other position
 * creates an EverHubCollegeFragment. FragmentStatePagerAdapter calls getItem whenever a page needs
 * a new fragment.
 */
package com.obnevio.discoveryinxiang.ui.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import com.obnevio.discoveryinxiang.EverHubCollegeFragment
import com.obnevio.discoveryinxiang.EverHubFragment

class HubViewPagerAdapter(fm: FragmentManager, behavior:Int) : FragmentStatePagerAdapter(fm, behavior) {
    // 制作一个ViewPager的切换Fragment的Adapter

    override fun getItem(position: Int): Fragment {
        if (position == 0) {
            return EverHubFragment()
        } else {
            return EverHubCollegeFragment()
        }
    }

    override fun getCount() = 2
}
