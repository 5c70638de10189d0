/*
 * Holds the checkbox image and title text views of one shortcut row, looked up once when the
 * holder is created.
 */
package com.obnevio.shortcut

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.everconnection.R

class ShortcutViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var mShortcutCheckbox: ImageView =  itemView.findViewById(R.id.shortcut_checkbox)
    var mShortcutTitle: TextView = itemView.findViewById(R.id.shortcut_title)
}
