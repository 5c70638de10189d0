/*
 * Pairs each editor view mode with the string sent to the editor and its toolbar icon.
 */
package com.obnevio.mindmap

import androidx.annotation.DrawableRes
import com.obnevio.everconnection.R

enum class DisplayMode(
    val value: String,
    @DrawableRes
    val icon: Int
) {
    OUTLINE("outline",R.drawable.ic_mindmap_tool_bar_outline),
    MINDMAP("mindmap",R.drawable.ic_mindmap_tool_bar_tree)
}
