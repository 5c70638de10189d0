/*
 * Feeds a RecyclerView with up to two sections: a notebooks header followed by its notebooks, then
 * a notes header followed by its notes. A section is left out when its list is empty. DataHolder
 * turns flat adapter positions into a row type and item, and the count, ids, view types and
 * binding all read the current DataHolder. New data replaces the DataHolder and DiffUtil sends the
 * row changes to the view. Row clicks go out through a PublishRelay. The sort order lives in a
 * BehaviorRelay that starts with the initial order; the header flips it, and both relays are
 * exposed as Observables.
 */
package com.evernote.ui.workspace.detail

import android.annotation.SuppressLint
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.annotation.VisibleForTesting
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.evernote.database.dao.NoteWorkspaceItem
import com.evernote.database.dao.NotebookWorkspaceItem
import com.evernote.database.dao.WorkspaceItem
import com.evernote.database.dao.WorkspaceItemOrder
import com.jakewharton.rxrelay2.BehaviorRelay
import com.jakewharton.rxrelay2.PublishRelay
import com.obnevio.everconnection.R
import ext.android.content.dpToPx
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

/**
 * The constructor lists are the first data shown, with no change notification. Later data arrives
 * through notifyDataSetChanged or notifyDataSetChangedFirstCall.
 */
class WorkspaceDetailAdapter(notebooks: List<NotebookWorkspaceItem>,
                             notes: List<NoteWorkspaceItem>,
                             initialOrder: WorkspaceItemOrder)
    : RecyclerView.Adapter<WorkspaceDetailAdapter.DetailViewHolder>() {

    private var dataHolder: DataHolder = DataHolder(notebooks, notes)
    private val itemClicks: PublishRelay<WorkspaceItem> = PublishRelay.create()
    /**
     * Seeded with a default, so value is never null and each new subscriber gets the current order
     * at once. The header's `!!` depends on this.
     */
    private val orderRelay: BehaviorRelay<WorkspaceItemOrder> = BehaviorRelay.createDefault(initialOrder)

    /**
     * The ordinal is used as the RecyclerView view type, and onCreateViewHolder maps it back with
     * values()[viewType]. Both headers share a layout but stay distinct types, so the sort label
     * can be bound to the right one.
     */
    enum class Type(@LayoutRes val layout: Int) {
        NOTEBOOK_HEADER(R.layout.workspace_header_item),
        NOTE_HEADER(R.layout.workspace_header_item),
        NOTEBOOK(R.layout.workspace_notebook_item),
        NOTE(R.layout.workspace_note_item)
    }

    /**
     * Holds one snapshot of the lists and its layout. Example with 2 notebooks and 3 notes:
     * notebook header 0, notebooks 1–2, note header 3, notes 4–6, count 7.
     */
    inner class DataHolder(val notebooks: List<NotebookWorkspaceItem>,
                           val notes: List<NoteWorkspaceItem>) {
        val notebookHeaderPosition: Int
        val noteHeaderPosition: Int
        val count: Int
        /**
         * Holds the number of notes, not an index. onBindViewHolder uses it to find the last
         * notebook row.
         */
        val lastNote = notes.size

        init {
            var count = 0
            if (notebooks.isNotEmpty()) {
                notebookHeaderPosition = 0
                count = notebooks.size + 1
            } else {
                notebookHeaderPosition = -1
            }

            // With no notebooks, count is still 0 here, so the notes header lands at position 0.
            if (notes.isNotEmpty()) {
                noteHeaderPosition = count++
                count += notes.size
            } else {
                // Setting -1 makes the NOTE range in getType run from 0 until 0, which is empty,
                // so no position maps to a note.
                noteHeaderPosition = -1
            }

            this.count = count
        }

        fun getItem(position: Int): WorkspaceItem {
            return when (getType(position)) {
                WorkspaceDetailAdapter.Type.NOTE -> {
                    // Worked example from the layout above: position 5 gives 5 - 1 - 1 - 2 = 1,
                    // which is notes[1].
                    var notePosition = position - 1
                    if (notebooks.isNotEmpty()) {
                        // Subtract notebook header
                        notePosition--
                        // Subtract notebooks
                        notePosition -= notebooks.size
                    }
                    notes[notePosition]
                }
                WorkspaceDetailAdapter.Type.NOTEBOOK -> {
                    // Notebooks always start at position 1, because their header, when present, is
                    // at 0.
                    val notebookPosition = position - 1
                    notebooks[notebookPosition]
                }
                else -> throw IndexOutOfBoundsException("Position $position, notebooks size ${notebooks.size}, notes size ${notes.size}")
            }
        }

        /**
         * Headers are matched first, then the note range, then the notebook range. When a section
         * is missing, its -1 header yields an empty range from 0 until 0. Positions at or beyond
         * count fall to NotImplementedError.
         */
        fun getType(position: Int): WorkspaceDetailAdapter.Type {
            return when (position) {
                notebookHeaderPosition -> WorkspaceDetailAdapter.Type.NOTEBOOK_HEADER
                noteHeaderPosition -> WorkspaceDetailAdapter.Type.NOTE_HEADER
                in (noteHeaderPosition + 1) until noteHeaderPosition + 1 + notes.size -> WorkspaceDetailAdapter.Type.NOTE
                in (notebookHeaderPosition + 1) until notebookHeaderPosition + 1 + notebooks.size -> WorkspaceDetailAdapter.Type.NOTEBOOK
                else -> throw NotImplementedError()
            }
        }

    }

    init {
        // Stable ids let RecyclerView keep views and animations tied to rows across updates.
        // getItemId must therefore give the same id for the same row.
        setHasStableIds(true)
    }

    override fun getItemCount(): Int {
        return dataHolder.count
    }

    override fun getItemId(position: Int): Long {
        return when(dataHolder.getType(position)) {
            // A header's id is its Type ordinal (0 or 1). Notebook and note rows use the item's
            // hashCode instead.
            WorkspaceDetailAdapter.Type.NOTEBOOK_HEADER -> WorkspaceDetailAdapter.Type.NOTEBOOK_HEADER.ordinal.toLong()
            WorkspaceDetailAdapter.Type.NOTE_HEADER -> WorkspaceDetailAdapter.Type.NOTE_HEADER.ordinal.toLong()
            WorkspaceDetailAdapter.Type.NOTEBOOK, WorkspaceDetailAdapter.Type.NOTE -> dataHolder.getItem(position).hashCode().toLong()
        }
    }

    override fun getItemViewType(position: Int): Int {
        return dataHolder.getType(position).ordinal
    }

    /**
     * The new DataHolder is set before dispatchUpdatesTo runs. This ensures that the binds
     * triggered by the diff read the new data.
     */
    fun notifyDataSetChanged(notebooks: List<NotebookWorkspaceItem>,
                             notes: List<NoteWorkspaceItem>) {
        val oldDataHolder = dataHolder
        val newDataHolder = DataHolder(notebooks, notes)
        dataHolder = newDataHolder

        DiffUtil.calculateDiff(object: DiffUtil.Callback() {
            override fun getOldListSize() = oldDataHolder.count

            override fun getNewListSize() = newDataHolder.count

            // Only the row type is compared, so DiffUtil pairs any same-type rows.
            // areContentsTheSame then decides whether a paired row must be rebound.
            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return oldDataHolder.getType(oldItemPosition) == newDataHolder.getType(newItemPosition)
            }

            // Example: the notebooks are removed, so the notes header moves from 3 to 0. The two
            // positions differ and one of them is 0, so the header is rebound and now shows the
            // sort order.
            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                return when (oldDataHolder.getType(oldItemPosition)) {
                    // Only the header at position 0 shows the sort order, so a header moving to or from it must be redrawn
                    WorkspaceDetailAdapter.Type.NOTEBOOK_HEADER, WorkspaceDetailAdapter.Type.NOTE_HEADER -> oldItemPosition == newItemPosition || (oldItemPosition != 0 && newItemPosition != 0)
                    WorkspaceDetailAdapter.Type.NOTEBOOK, WorkspaceDetailAdapter.Type.NOTE -> {
                        oldDataHolder.getItem(oldItemPosition) == newDataHolder.getItem(newItemPosition)
                    }
                }
            }
        }, true).dispatchUpdatesTo(this)
    }

    /**
     * Swaps data without notifying RecyclerView. It is only correct before anything is drawn, or
     * when the caller refreshes the view itself.
     */
    fun notifyDataSetChangedFirstCall(notebooks: List<NotebookWorkspaceItem>,
                                      notes: List<NoteWorkspaceItem>) {
        dataHolder = DataHolder(notebooks, notes)
    }

    fun observeItemClicks(): Observable<WorkspaceItem> {
        return itemClicks
    }

    fun observeOrder(): Observable<WorkspaceItemOrder> {
        return orderRelay
    }

    /**
     * The when covers the sealed subclasses. Each branch casts the item to the type its holder
     * binds.
     */
    @Suppress("USELESS_IS_CHECK")
    override fun onBindViewHolder(holder: DetailViewHolder, position: Int) {
        val type = dataHolder.getType(position)
        when (holder) {
            is DetailViewHolder.HeaderViewHolder -> holder.bindModel(type, type == Type.NOTEBOOK_HEADER || dataHolder.notebookHeaderPosition < 0, orderRelay)
            is DetailViewHolder.NoteViewHolder -> holder.bindModel(dataHolder.getItem(position) as NoteWorkspaceItem, itemClicks, position == dataHolder.count - 1)
            is DetailViewHolder.NotebookViewHolder -> holder.bindModel(dataHolder.getItem(position) as NotebookWorkspaceItem, itemClicks, position == dataHolder.count - dataHolder.lastNote - (if (dataHolder.lastNote > 0) 2 else 1))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DetailViewHolder {
        val type = Type.values()[viewType]
        val view = LayoutInflater.from(parent.context).inflate(type.layout, parent, false)
        return when (type) {
            Type.NOTEBOOK_HEADER, Type.NOTE_HEADER -> DetailViewHolder.HeaderViewHolder(view)
            Type.NOTEBOOK -> DetailViewHolder.NotebookViewHolder(view)
            Type.NOTE -> DetailViewHolder.NoteViewHolder(view)
        }
    }

    sealed class DetailViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        class HeaderViewHolder(itemView: View) : DetailViewHolder(itemView) {
            private val title: TextView = itemView.findViewById(R.id.title)
            private val sortOrder: TextView = itemView.findViewById(R.id.sort_order)
            private val downArrow: ImageView = itemView.findViewById(R.id.down_arrow)
            private var orderDisposable: Disposable? = null

            fun bindModel(type: Type, showSortOrder: Boolean, orderRelay: BehaviorRelay<WorkspaceItemOrder>) {
                when (type) {
                    Type.NOTEBOOK_HEADER -> title.setText(R.string.notebooks)
                    Type.NOTE_HEADER     -> title.setText(R.string.notes)
                    else                 -> throw IllegalArgumentException()

                }
                sortOrder.visibility = if (showSortOrder) View.VISIBLE else View.GONE
                downArrow.visibility = if (showSortOrder) View.VISIBLE else View.GONE
                // Holders are recycled, so the earlier subscription is disposed first. Without
                // this, an old subscription would keep writing the order into a header that no
                // longer shows it.
                orderDisposable?.dispose()
                orderDisposable = null
                if (showSortOrder) {
                    // The click emits the inverted current order into the relay. This updates this
                    // header through its subscription and reaches observeOrder subscribers.
                    downArrow.setOnClickListener{ orderRelay.accept(orderRelay.value!!.inverted()) }
                    orderDisposable = orderRelay.subscribe({ order ->
                        when (order) {
                            WorkspaceItemOrder.UPDATED_ASC  -> {
                                sortOrder.setText(R.string.recently_updated)
                                // The duration shrinks with how far the arrow has already turned.
                                // For example, at rotation 90, |(90 - 180) % 180| = 90 gives 200 -
                                // 100 = 100 ms, while at 0 it is 200 ms.
                                val duration = 200 - (Math.abs((downArrow.rotation - 180) % 180) / 180f * 200).toLong()
                                downArrow.animate().rotation(180f).setDuration(duration).start()

                            }
                            WorkspaceItemOrder.UPDATED_DESC -> {
                                sortOrder.setText(R.string.recently_updated)
                                // Kotlin's % keeps the dividend's sign, so a rotation such as 270
                                // becomes -90. The arrow then turns back to 0 through the shorter
                                // way.
                                if (downArrow.rotation % 360 > 180) {
                                    downArrow.rotation = downArrow.rotation % 360 - 360
                                }
                                // Adding 360 keeps negative angles positive before taking % 180.
                                // Both 90 and -90 give 90, which is 100 ms.
                                val duration = 200 - ((downArrow.rotation + 360) % 180 / 180f * 200).toLong()
                                downArrow.animate().rotation(0f).setDuration(duration).start()
                            }
                            else                            -> {}
                        }
                    })
                }

            }
        }

        class NoteViewHolder(itemView: View) : DetailViewHolder(itemView) {
            private val context = itemView.context
            @VisibleForTesting
            val title: TextView = itemView.findViewById(R.id.title)
            private val descriptionText: TextView = itemView.findViewById(R.id.description)
            private val divider: View = itemView.findViewById(R.id.divider)

            fun bindModel(data: NoteWorkspaceItem,
                          relay: PublishRelay<WorkspaceItem>,
                          isLastNote: Boolean) {
                // Inside with, context and setPadding refer to itemView, so the padding is applied
                // to the whole row.
                with (itemView) {
                    setOnClickListener{ relay.accept(data) }
                    val margin = context.dpToPx(16)
                    title.text = data.name
                    // A negative updatedOn hides the date line. Any other value is shown as a
                    // numeric date with the year, in upper case.
                    if (data.updatedOn >= 0) {
                        descriptionText.text = DateUtils.formatDateTime(context, data.updatedOn, DateUtils.FORMAT_NUMERIC_DATE or DateUtils.FORMAT_SHOW_YEAR).toUpperCase()
                        descriptionText.visibility = View.VISIBLE
                    } else {
                        descriptionText.visibility = View.GONE
                    }

                    // The last note has no divider and gets 16 dp bottom padding as well as the
                    // top padding. Other notes get top padding only.
                    if (isLastNote) {
                        divider.visibility = View.GONE
                        setPadding(0, margin, 0, margin)
                    } else {
                        divider.visibility = View.VISIBLE
                        setPadding(0, margin, 0, 0)
                    }
                }
            }
        }

        class NotebookViewHolder(itemView: View) : DetailViewHolder(itemView) {
            private val context = itemView.context
            @VisibleForTesting
            val title: TextView = itemView.findViewById(R.id.title)
            private val descriptionText: TextView = itemView.findViewById(R.id.description)
            private val noteCountView = itemView.findViewById<TextView>(R.id.textView_note_count)
            private val divider: View = itemView.findViewById(R.id.divider)

            /**
             * The note count is shown in parentheses, for example "(3)". The lint warning about
             * concatenated text is suppressed for this line.
             */
            @SuppressLint("SetTextI18n")
            fun bindModel(data: NotebookWorkspaceItem,
                          relay: PublishRelay<WorkspaceItem>,
                          isLastNotebook: Boolean) {
                with (itemView) {
                    setOnClickListener{ relay.accept(data) }
                    val margin = context.dpToPx(16)
                    title.text = data.name
                    noteCountView.text = "(${data.notes.size})"
                    if (data.updatedOn >= 0) {
                        descriptionText.text = DateUtils.formatDateTime(context, data.updatedOn, DateUtils.FORMAT_NUMERIC_DATE or DateUtils.FORMAT_SHOW_YEAR).toUpperCase()
                        descriptionText.visibility = View.VISIBLE
                    } else {
                        descriptionText.visibility = View.GONE
                    }
                    // Follows the same padding and divider rule as notes, with the flag computed
                    // in onBindViewHolder from the notes count.
                    if (isLastNotebook) {
                        divider.visibility = View.GONE
                        setPadding(0, margin, 0, margin)
                    } else {
                        divider.visibility = View.VISIBLE
                        setPadding(0, margin, 0, 0)
                    }
                }

            }
        }
    }

}
