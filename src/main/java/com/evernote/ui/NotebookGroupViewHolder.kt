/*
 * A row holder for an expandable, checkable group list that finds its views once, at construction,
 * using ids from several R classes. Expanding and collapsing animate the arrow's rotation. The
 * library reads and sets the check state through the private CheckedTextView that getCheckable
 * returns.
 */
package com.evernote.ui

import android.view.View
import android.widget.Checkable
import android.widget.CheckedTextView
import android.widget.ImageView
import android.widget.TextView
import com.thoughtbot.expandablecheckrecyclerview.viewholders.CheckableGroupViewHolder
import com.obnevio.album.R
import io.reactivex.disposables.Disposable

class NotebookGroupViewHolder(itemView: View) : CheckableGroupViewHolder(itemView) {
    val container: View = itemView.findViewById(R.id.container)
    val icon: ImageView = itemView.findViewById(com.radaee.R.id.icon)
    val title: TextView = itemView.findViewById(com.radaee.R.id.title)
    val noteCount: TextView = itemView.findViewById(com.obnevio.everconnection.R.id.note_count)
    val shareIcon : View = itemView.findViewById(com.obnevio.everconnection.R.id.share_icon)
    val descriptionText : TextView = itemView.findViewById(com.obnevio.everconnection.R.id.description)
    /**
     * Nothing in this class sets or disposes this subscription; whoever binds the row manages it.
     */
    var shareCountDisposable : Disposable? = null
    val arrowContainer: View = itemView.findViewById(com.obnevio.everconnection.R.id.down_arrow_container)
    val arrow: ImageView = itemView.findViewById(R.id.down_arrow)
    private val checkableIcon: CheckedTextView = itemView.findViewById(com.obnevio.everconnection.R.id.checkable_icon)

    override fun collapse() {
        // The rotation target is absolute, so collapse always ends at 0 degrees and expand at 180,
        // however often each is called.
        arrow.animate().rotation(0F)
    }

    override fun expand() {
        arrow.animate().rotation(180F)
    }

    override fun getCheckable(): Checkable = checkableIcon
}
