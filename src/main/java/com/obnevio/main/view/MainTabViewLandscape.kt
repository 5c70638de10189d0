/*
 * Adds isLandscape to MainTabView, delegating to MainActivityUtil.isTableLandscape with its
 * context.
 */
package com.obnevio.main.view

import com.obnevio.main.util.MainActivityUtil

val MainTabView.isLandscape: Boolean get() = MainActivityUtil.isTableLandscape(context)
