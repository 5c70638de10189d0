/*
 * A header row holder that looks up its top divider and title once, at construction, for callers
 * to fill in when binding.
 */
package com.evernote.ui

import android.view.View
import android.widget.TextView
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder
import com.obnevio.everconnection.R

class HeaderGroupViewHolder(itemView: View) : GroupViewHolder(itemView) {
    val topDivider: View = itemView.findViewById(R.id.header_title_top_divider)
    val titleTv: TextView = itemView.findViewById(R.id.header_title)

}
