/*
 * Gives a toolbar green back and overflow icons, and does nothing when the toolbar or its context
 * is null.
 */
package com.obnevio.utils

import androidx.appcompat.widget.Toolbar
import com.obnevio.everconnection.R

object ToolBarUtils{
    fun setThemeGreen(toolbar: Toolbar?) {
        toolbar?.run {
            context?.let {
                navigationIcon = it.getDrawable(R.drawable.ic_back_green)
                // The overflow icon comes from the album module's resources.
                overflowIcon = it.getDrawable(com.obnevio.album.R.drawable.ic_more_green)
            }

        }
    }
}
