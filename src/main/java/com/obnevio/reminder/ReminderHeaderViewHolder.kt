/*
 * Holds a group header row for the reminder list, whose title view is looked up once when the
 * holder is built.
 */
package com.obnevio.reminder

import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.obnevio.everconnection.R

class ReminderHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    internal var title: TextView = itemView.findViewById(R.id.reminder_list_header_title)

}
