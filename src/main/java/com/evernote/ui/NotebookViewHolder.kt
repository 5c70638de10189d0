/*
 * Holds the views of one picker row and exposes its checked-text icon as the Checkable that the
 * base check holder toggles. shareCountDisposable is managed by the adapter, which stores the
 * running share-count subscription here so that a rebind to a different item can dispose it first.
 */
package com.evernote.ui

import android.view.View
import android.widget.Checkable
import android.widget.CheckedTextView
import android.widget.ImageView
import android.widget.TextView

import com.thoughtbot.expandablecheckrecyclerview.viewholders.CheckableChildViewHolder
import com.obnevio.album.R

import io.reactivex.disposables.Disposable

class NotebookViewHolder(itemView: View) : CheckableChildViewHolder(itemView) {
    /**
     * Null means no subscription is running; the adapter then starts one on the next bind.
     */
    var shareCountDisposable: Disposable? = null
    val container: View = itemView.findViewById(R.id.container)

    val icon: ImageView = itemView.findViewById(R.id.icon)

    val title: TextView = itemView.findViewById(R.id.title)

    val noteCount:TextView = itemView.findViewById(R.id.note_count)

    val shareIcon:View = itemView.findViewById(R.id.share_icon)

    val descriptionText:TextView = itemView.findViewById(R.id.description)

    val arrowContainer:View = itemView.findViewById(R.id.down_arrow_container)

    val arrow:ImageView = itemView.findViewById(R.id.down_arrow)

    val checkableIcon: CheckedTextView = itemView.findViewById(R.id.checkable_icon)
    override fun getCheckable(): Checkable {
        return checkableIcon
    }

}
