/*
 * Shows note search results as tappable rows in a multitype RecyclerView list. onCreateViewHolder
 * inflates the row layout, onBindViewHolder passes each TaskNoteSearchInfo to its holder, and the
 * holder shows the note title and reports taps through addNoteBlock.
 */
package com.obnevio.mindmap.link

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.obnevio.everconnection.R
import com.obnevio.mindmap.model.TaskNoteSearchInfo

import kotlinx.android.extensions.LayoutContainer

import me.drakeet.multitype.ItemViewBinder

class InsertNoteSearchItemBinder(val addNoteBlock: (TaskNoteSearchInfo) -> Unit) :
    ItemViewBinder<TaskNoteSearchInfo, InsertNoteSearchItemBinder.ItemHolder>() {


    override fun onBindViewHolder(holder: ItemHolder, item: TaskNoteSearchInfo) {
        holder.bind(item)
    }


    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ItemHolder {
        // The given inflater is not used. The row is inflated from the parent's context with
        // attachToRoot false, because RecyclerView attaches rows itself.
        return ItemHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_insert_note_search, parent, false)
        );
    }


    inner class ItemHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {
        fun bind(item: TaskNoteSearchInfo) {
            containerView.findViewById<TextView>(R.id.tv_content).text = item.noteTitle
            // The listener is set again on every bind, so a recycled row reports the item it now
            // shows.
            containerView.setOnClickListener {
                addNoteBlock.invoke(item)
            }
        }
    }
}
