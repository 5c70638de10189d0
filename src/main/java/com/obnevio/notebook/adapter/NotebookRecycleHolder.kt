/*
 * Holds one notebook list row for RecyclerView, looking up its title TextView once when the holder
 * is created.
 */
package com.obnevio.notebook.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.everconnection.R

class NotebookRecycleHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    var mNotebookTitle: TextView = itemView.findViewById(R.id.item_notebook_title)
}
