/*
 * Returns an empty FrameLayout built from the inflater's context, so the pager page has a view
 * without inflating any layout or attaching anything to container.
 */
package com.obnevio.discoveryinxiang

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.obnevio.base.BaseFragment

/**
 * Second page of the discovery pager. EverHubHomeFragment switches back from its tab at once, so
 * the page has no content of its own.
 */
class EverHubCollegeFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return FrameLayout(inflater.context)
    }
}
