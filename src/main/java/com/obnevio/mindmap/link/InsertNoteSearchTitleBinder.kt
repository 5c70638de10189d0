/*
 * Draws header rows for the note search list from InsertNoteSearchTitleBean. The holder sets the
 * title and shows the subtitle only when there is one. These rows have no click handling.
 */
package com.obnevio.mindmap.link

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.obnevio.everconnection.R

import kotlinx.android.extensions.LayoutContainer

import me.drakeet.multitype.ItemViewBinder

class InsertNoteSearchTitleBinder :
    ItemViewBinder<InsertNoteSearchTitleBean, InsertNoteSearchTitleBinder.ItemHolder>() {

    override fun onBindViewHolder(holder: ItemHolder, item: InsertNoteSearchTitleBean) {
        holder.bind(item)
    }


    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): ItemHolder {
        return ItemHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.title_insert_note_search, parent, false)
        );
    }


    inner class ItemHolder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer {


        fun bind(titleBean: InsertNoteSearchTitleBean) {
            // The subtitle view is looked up with a safe call, so a layout without tv_sub_title
            // skips the subtitle step.
            containerView.findViewById<TextView>(R.id.tv_title).text = titleBean.title
            // The subtitle is only shown when it has text
            containerView.findViewById<TextView>(R.id.tv_sub_title)?.run {
                // Visibility is set on every bind because holders are recycled. Without this, a
                // reused row could keep a subtitle from an earlier item. For example, null or ""
                // gives GONE, while "abc" gives VISIBLE.
                visibility = if (titleBean.subTitle.isNullOrEmpty()) View.GONE else View.VISIBLE
                // The text is only updated when the subtitle is visible, so a hidden subtitle can
                // keep stale text that is never seen.
                if (visibility == View.VISIBLE) {
                    text = titleBean.subTitle
                }
            }
        }
    }

}
