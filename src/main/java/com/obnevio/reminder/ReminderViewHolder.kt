/*
 * Holds the checkbox, title and date views of one reminder row, looked up once from the item
 * layout, plus mutable guid and pos fields starting at null and 0.
 */
package com.obnevio.reminder

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.everconnection.R

class ReminderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    internal val checkBox: ImageView = itemView.findViewById(R.id.reminder_checkbox)
    internal val noteTitle: TextView = itemView.findViewById(R.id.reminder_title)
    internal val noteDate: TextView = itemView.findViewById(R.id.reminder_date)

    internal var guid: String? = null
    internal var pos = 0
}
