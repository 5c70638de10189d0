/*
 * Feeds a RecyclerView listing a note's saved versions between a header row and a final row.
 * Position 0 is always the header, and positions 1 to n map to list index position - 1. The last
 * row is the footer, or an empty-state row when list has no entries. getItemViewType chooses the
 * row kind, onCreateViewHolder inflates the matching layout, and onBindViewHolder passes the
 * holder to the bind method for that kind. Callers fill list and use the footer helpers, which
 * redraw only the last row. Item taps reach itemClickListener as list indexes.
 */
package com.evernote.ui.note.noteversion

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.ui.helper.Utils
import com.evernote.ui.note.bean.NoteVersion
import com.google.gson.Gson
import com.obnevio.everconnection.R
import java.text.SimpleDateFormat
import java.util.Locale
import org.jetbrains.anko.sdk27.coroutines.onClick
import timber.log.Timber

/**
 * Rows placed ahead of the first version; getItemCount adds this plus one row for the footer or
 * empty view.
 */
const val HEADER_COUNT = 1

class HistoryListAdapter(private val context: Context) : androidx.recyclerview.widget.RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var itemClickListener: ItemClickListener? = null
    /**
     * Versions in display order; index 0 gets the latest-version label. Assigning or changing it
     * does not notify the adapter by itself.
     */
    var list = mutableListOf<NoteVersion>()
    /**
     * Footer text; it starts as the load-more string and is replaced by the three footer helpers
     * below.
     */
    var footText = context.resources.getString(R.string.note_history_load_more)

    enum class MainType {
        HEADER, ITEM, EMPTY, FOOTER
    }

    private val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())

    override fun getItemCount(): Int {
        // Example: 3 versions give 3 + 1 + 1 = 5 rows, with the header at 0, versions at 1 to 3
        // and the footer at 4. With no versions there are 2 rows.
        return list.count() + 1 + HEADER_COUNT
    }

    override fun getItemViewType(position: Int): Int {
        return when (position) {
            0 -> MainType.HEADER.ordinal
            // Position 1 is tested before the footer case. With an empty list (itemCount 2) the
            // last row is therefore the empty view, not the footer.
            1 -> {
                if (itemCount == 1 + HEADER_COUNT) MainType.EMPTY.ordinal    //只有header和footer时，则显示空布局
                else MainType.ITEM.ordinal
            }
            (itemCount - 1) -> MainType.FOOTER.ordinal
            else -> MainType.ITEM.ordinal
        }
    }


    class ViewFooterHolder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {
        val footer: TextView = itemView.findViewById(R.id.footer)
    }

    class ViewHeaderHolder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {
        val versionHistoryHeader: LinearLayout = itemView.findViewById(R.id.versionHistoryHeader)
    }

    class ViewEmptyHolder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {
        val ivEmpty: ImageView = itemView.findViewById(R.id.ivEmpty)
        val tvEmpty: TextView = itemView.findViewById(R.id.tvEmpty)
    }

    /**
     * 绑定Empty ViewHolder
     */
    fun bindEmptyViewHolder(holder: ViewEmptyHolder, position: Int) {
        // Separates a network failure from a genuinely empty history.
        if (Utils.isNetworkUnreachable(context)) {
            holder.tvEmpty.text = context.getString(R.string.note_history_list_network_error)
        } else
            holder.tvEmpty.text = context.getString(R.string.note_history_load_empty)
    }

    fun bindHeaderViewHolder(holder: ViewHeaderHolder, position: Int) {
        // An itemCount of 2 means there are no versions, so the header is hidden while the empty
        // row shows.
        if (itemCount == 2)
            holder.versionHistoryHeader.visibility = View.GONE
        else
            holder.versionHistoryHeader.visibility = View.VISIBLE
    }

    fun bindFooterViewHolder(holder: ViewFooterHolder, position: Int) {
        holder.footer.text = footText
    }

    fun bindItemViewHolder(holder: ViewItemHolder, position: Int) {

        // The header occupies position 0, so position 1 reads list[0].
        val data = list[position - 1]

        val userInfos = data.userInfos
        if (userInfos.isNullOrEmpty()) holder.itemHistoryRv.visibility = View.GONE
        else {
            holder.itemHistoryRv.visibility = View.VISIBLE
            // A new layout manager and portrait adapter are built on every bind, so a recycled row
            // never keeps the previous version's avatars.
            val laManager = PortraitLayoutManager(context)
            laManager.orientation = LinearLayoutManager.HORIZONTAL
            holder.itemHistoryRv.layoutManager = laManager
            val adapter = ItemHistoryPortraitAdapter(context)
            // With the reversed order the first avatar is drawn last, on top of any later one it
            // overlaps.
            holder.itemHistoryRv.setChildDrawingOrderCallback { childCount, i -> childCount - 1 - i }//反转绘制顺序
            adapter.list = userInfos
            holder.itemHistoryRv.adapter = adapter
        }

        // ts is formatted with the yyyy-MM-dd HH:mm pattern in the device's default locale.
        holder.itemHistoryTitle.text = simpleDateFormat.format(data.ts)

        // Only list index 0 shows the latest-version label; other rows hide it so a recycled row
        // does not keep it.
        if (position - 1 == 0) {
            holder.itemHistoryNewest.text = context.getString(R.string.note_history_latest_version)
            holder.itemHistoryNewest.visibility = View.VISIBLE
        } else {
            holder.itemHistoryNewest.visibility = View.GONE
        }

        if (data.desc != null) {
            holder.itemHistoryDesc.visibility = View.VISIBLE
            try {
                // desc holds JSON for NoteVersion.Desc, and its ts is shown after the recover-from
                // label. If parsing fails, only a log line is written and the text is left as it
                // was.
                val desc = Gson().fromJson(data.desc, NoteVersion.Desc::class.java)
                holder.itemHistoryDesc.text = "${context.getString(R.string.note_history_recover_from)} ${simpleDateFormat.format(desc.ts)}"
            } catch (e: Exception) {
                Timber.e("###### HistoryListAdapter e : ${e.message}")
            }

        } else {
            holder.itemHistoryDesc.visibility = View.GONE
        }

        // The listener receives the list index, not the adapter position. If no listener is set,
        // taps do nothing.
        holder.itemView.onClick {
            itemClickListener?.click(position - 1)
        }
    }

    override fun onBindViewHolder(holder: androidx.recyclerview.widget.RecyclerView.ViewHolder, position: Int) {
        // The dispatch uses the same type that getItemViewType returned, so each cast matches the
        // holder onCreateViewHolder built for that type.
        when (getItemViewType(position)) {
            MainType.HEADER.ordinal -> bindHeaderViewHolder(holder as ViewHeaderHolder, position)
            MainType.EMPTY.ordinal -> bindEmptyViewHolder(holder as ViewEmptyHolder, position)
            MainType.FOOTER.ordinal -> bindFooterViewHolder(holder as ViewFooterHolder, position)
            MainType.ITEM.ordinal -> bindItemViewHolder(holder as ViewItemHolder, position)
        }
    }


    class ViewItemHolder(itemView: View) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemView) {
        val itemHistoryTitle: TextView = itemView.findViewById(R.id.itemHistoryTitle)
        val itemHistoryNewest: TextView = itemView.findViewById(R.id.itemHistoryNewest)
        val itemHistoryDesc: TextView = itemView.findViewById(R.id.itemHistoryDesc)
        val itemHistoryRv: androidx.recyclerview.widget.RecyclerView = itemView.findViewById(R.id.itemHistoryRv)
    }


    /**
     * 添加已经完全加载完成底部文字
     */
    fun noMoreFooterText() {
        footText = context.resources.getString(R.string.note_history_load_over)
        // itemCount - 1 is the footer row. When list is empty that row is the empty view, whose
        // bind ignores footText.
        notifyItemChanged(itemCount - 1)
    }

    fun resetFooterText() {
        footText = context.resources.getString(R.string.note_history_load_more)
        notifyItemChanged(itemCount - 1)
    }

    fun updateFooterText() {
        footText = context.resources.getString(R.string.note_history_loading)
        notifyItemChanged(itemCount - 1)
    }



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): androidx.recyclerview.widget.RecyclerView.ViewHolder {
        // Any view type other than header, empty or footer inflates the version item layout.
        return when (viewType) {
            MainType.HEADER.ordinal -> ViewHeaderHolder(LayoutInflater.from(context).inflate(R.layout.item_version_history_header, parent, false))
            MainType.EMPTY.ordinal -> ViewEmptyHolder(LayoutInflater.from(context).inflate(R.layout.item_version_history_empty, parent, false))
            MainType.FOOTER.ordinal -> ViewFooterHolder(LayoutInflater.from(context).inflate(R.layout.item_version_history_footer, parent, false))
            else -> ViewItemHolder(LayoutInflater.from(context).inflate(R.layout.item_version_history, parent, false))
        }

    }

    /**
     * Receives the tapped version's index into list.
     */
    interface ItemClickListener {
        fun click(position: Int)
    }
}
