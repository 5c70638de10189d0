/*
 * A RecyclerView adapter for the note-type menu. It holds the item list and reorders lists longer
 * than one page so that a two-row horizontal grid reads row by row. It binds each item's title and
 * icon and publishes clicks through a PublishSubject. Item views get their width, a quarter of
 * menuWidth, when they are created.
 */
package com.obnevio.main.view

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evernote.android.arch.dagger.scope.ActivityScope
import com.evernote.ui.skittles.NoteType
import com.obnevio.everconnection.R
import com.obnevio.utils.ColorUtils
import io.reactivex.subjects.PublishSubject
import kotlinx.android.extensions.LayoutContainer
import org.jetbrains.anko.sdk27.coroutines.onClick
import kotlin.math.min

// Views of R.layout.item_home_menu, looked up by id (in place of the synthetic view properties).
private val View.title: TextView get() = findViewById(R.id.title)
private val View.icon: ImageView get() = findViewById(R.id.icon)

@ActivityScope
class MainTabMenuAdapter(var menuWidth: Int) : RecyclerView.Adapter<MainTabMenuAdapter.Holder>() {

    // Emits the clicked item view paired with its NoteType; MainMenu.onItemClick exposes this same
    // subject.
    private val onClickSubject = PublishSubject.create<Pair<View, NoteType>>()

    fun onItemClick() = onClickSubject

    var data: List<NoteType> = emptyList()
        private set
        get() = field

    override fun getItemCount(): Int {

        return data.size
    }

    fun setData(value: List<NoteType>) {
        // A short list is kept in order, because the vertical four-column grid already fills row
        // by row.
        if (value.size <= MainMenu.PER_PAGE_COUNT) {
            data = value
            notifyDataSetChanged()
            return
        }
        // The first page is reordered so that items fill the horizontal two-row grid row by row
        val valueReArrangeList: MutableList<NoteType?> = arrayOfNulls<NoteType>(value.size).toMutableList()
        val cols = min(MainMenu.PER_PAGE_COUNT, value.size)
        val firstPageDatas = value.subList(0, MainMenu.PER_PAGE_COUNT)
        val secondPageData = value.subList(MainMenu.PER_PAGE_COUNT, value.size)
        firstPageDatas.forEachIndexed { index, noteType ->
            var realIndex = index / cols * cols + (index % cols) * 2
            if (index % cols >= cols / 2) realIndex -= cols - 1
            if (realIndex < valueReArrangeList.size) {
                valueReArrangeList[realIndex] = noteType
            }

        }
        // Items after the first eight keep their order, starting at slot 8.
        secondPageData.forEachIndexed { innerIndex, noteType ->
            val realIndex = firstPageDatas.size + innerIndex
            if (realIndex < valueReArrangeList.size) {
                valueReArrangeList[realIndex] = noteType
            }
        }

        // Every slot from 0 to size-1 has been filled by the two loops, so no null remains in the
        // list.
        data = (valueReArrangeList as List<NoteType>)
        notifyDataSetChanged()
    }

    fun updateMenuWith(width: Int) {
        this.menuWidth = width
    }

    override fun onBindViewHolder(holder: Holder, position: Int) {
        data[position]?.let { data ->
            holder.containerView.title.text = ColorUtils.context.getString(data.text)
            holder.containerView.icon.setImageResource(data.icon)
            // The click handler is set again on each bind, so a recycled view emits the item it
            // currently shows.
            holder.containerView.onClick {
                onClickSubject.onNext(Pair(holder.containerView, data))
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val holder = Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_home_menu, parent, false))
        holder.containerView.apply {
            // For example, a menuWidth of 1000 gives items 250px wide, in both the vertical and
            // horizontal layouts.
            val gridWidth = menuWidth / MainMenu.SPAN_COUNT_4
            layoutParams = layoutParams.apply {
                width = gridWidth
            }
        }
        return holder
    }

    class Holder(override val containerView: View) : RecyclerView.ViewHolder(containerView), LayoutContainer
}
