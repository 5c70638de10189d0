/*
 * App bar positions that HomeFragment derives from the vertical scroll offset.
 */
package com.obnevio.home.fragment

enum class State {
    EXPANDED,
    COLLAPSED,
    IDLE
}
