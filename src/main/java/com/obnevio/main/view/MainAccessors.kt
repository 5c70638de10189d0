/*
 * Extension accessors that give the tab view the host's home and hub fragments and a MainActivity
 * state flag. Each one reads straight through to the host.
 */
package com.obnevio.main.view

import com.obnevio.discoveryinxiang.EverHubHomeFragment
import com.obnevio.home.fragment.HomeFragment
import com.obnevio.main.activity.IMainActivity
import com.obnevio.main.activity.MainActivity

// The tab view reaches the host's fragments and state through these accessors.
fun IMainActivity.getHomeFragment(): HomeFragment = homeFragment

fun IMainActivity.getHubFragment(): EverHubHomeFragment = hubFragment

/**
 * A Kotlin property over MainActivity's isMultiSelectNoteActionModeShown() function.
 */
val MainActivity.isMultiSelectNoteActionModeShown: Boolean
    get() = isMultiSelectNoteActionModeShown()
