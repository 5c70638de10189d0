package com.obnevio.mine.fragment

/**
 * The "mine" page on its own screen (MineActivity), outside the main tabs: the same page as the tab's
 * MineFragment.
 */
class MineNewFragment : MineFragment()
