/*
 * Describes what a main host activity must provide: its underlying AppCompatActivity, its home,
 * search, mine, hub and shortcut fragments, and showFragment, which switches the visible fragment
 * and accepts a null target.
 */
package com.obnevio.main.activity

import androidx.appcompat.app.AppCompatActivity

import com.evernote.ui.EvernoteFragment
import com.obnevio.discoveryinxiang.EverHubHomeFragment
import com.obnevio.home.fragment.HomeFragment
import com.obnevio.mine.fragment.MineFragment
import com.obnevio.search.fragment.SearchFragment
import com.obnevio.shortcut.ShortcutListFragment

interface IMainActivity {

    fun getActivity(): AppCompatActivity

    val homeFragment: HomeFragment

    fun getSearchFragment(): SearchFragment

    fun getMineFragment(): MineFragment

    val hubFragment: EverHubHomeFragment

    fun getShortcutFragment(): ShortcutListFragment

    fun showFragment(targetFragment: EvernoteFragment?)
}
