/*
 * Adapter base that shows a list of header views ahead of typed data items, so positions below the
 * header count are headers and later positions map to data index position minus header count.
 * Subclasses supply data holders, view types and a data diff. Header changes trigger a full
 * refresh, while replacing the data runs a DiffUtil pass that wraps the subclass diff with the
 * header rows.
 */
package com.evernote.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.evernote.util.Global
import com.evernote.util.ViewUtil
import com.obnevio.everconnection.R

abstract class RecyclerViewHeaderAdapter<T>(data: List<T>) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        /**
         * View type reserved for header rows; subclass view types must differ from it, as
         * getItemViewType checks.
         */
        const val TYPE_HEADER = 0
    }

    val headerList: MutableList<View> = ArrayList()

    internal var data: List<T> = data

    /**
     * Receives the raw adapter position, header rows included, so data lookups should go through
     * getItem.
     */
    abstract fun internalBindViewHolder(holder: RecyclerView.ViewHolder, position: Int)

    abstract fun internalCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder

    abstract fun internalGetItemViewType(position: Int): Int

    /**
     * Positions given to this callback are data indexes; HeaderDiffCallback subtracts the header
     * count before calling it.
     */
    abstract fun provideDiffCallback(oldList: List<T>, newList: List<T>): DiffUtil.Callback

    /**
     * Returns the header index on success or -1 on failure
     */
    fun addHeaderView(v: View?): Int {
        if (v != null) {
            headerList.add(v)
            notifyDataSetChanged()
        }
        // A null view leaves the list untouched and indexOf(null) yields -1; a view added twice
        // yields its first index.
        return indexOfHeaderView(v)
    }

    fun getItem(position: Int): T {
        // Requires position >= header count; with 2 headers, position 2 reads data[0].
        return data[position - headerList.size]
    }

    fun indexOfHeaderView(v: View?) = headerList.indexOf(v)

    fun notifyDataSetChanged(newData:List<T>){
        // Headers go in as both old and new lists, so header rows match themselves and only data
        // rows change; with 2 headers, 3 old and 4 new items, the diff compares 5 rows against 6.
        val callback = HeaderDiffCallback(headerList, headerList, provideDiffCallback(data, newData))

        val diff = DiffUtil.calculateDiff(callback)

        // Data is swapped after the diff is computed but before dispatch, so the dispatched counts
        // agree with getItemCount.
        this.data = newData

        diff.dispatchUpdatesTo(this)
    }

    override fun getItemCount(): Int {
        return data.size + headerList.size
    }

    override fun getItemViewType(position: Int): Int {
        if (isPositionHeader(position)) {
            return TYPE_HEADER
        }

        val internalType = internalGetItemViewType(position)
        // A subclass type equal to TYPE_HEADER throws only in internal builds; otherwise it is
        // returned and the row gets a header holder.
        if (internalType == TYPE_HEADER) {
            if (Global.features().isInternalBuild()) {
                throw RuntimeException("internalGetItemViewType() returned value equivalent to TYPE_HEADER")
            }
        }

        return internalType
    }

    fun isPositionHeader(position: Int): Boolean {
        return position < headerList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is HeaderViewHolderItem) {
            val itemView = holder.itemView as ViewGroup
            // A recycled container may still hold another header, and a view can have only one
            // parent, so both are detached before adding.
            itemView.removeAllViews()

            ViewUtil.removeFromParent(headerList[position])
            itemView.addView(headerList[position])
        } else {
            internalBindViewHolder(holder, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == TYPE_HEADER) {
            return HeaderViewHolderItem(LayoutInflater.from(parent.context).inflate(R.layout.recyclerview_header_row, parent, false))
        }

        return internalCreateViewHolder(parent, viewType)
    }

    fun removeHeaderView(v: View?): Boolean {
        // A null view counts as removed; a view not in the list returns false without a refresh.
        return if (v != null) {
            val result = headerList.remove(v)
            if (result) {
                notifyDataSetChanged()
            }
            result
        } else true
    }

    fun replaceHeaderView(oldView: View?, newView: View?): Boolean {
        // Returns false when either view is null or oldView is absent; only the first matching
        // slot is replaced.
        if (oldView != null && newView != null) {
            val index = headerList.indexOf(oldView)
            if (index >= 0) {
                headerList[index] = newView
                notifyDataSetChanged()
                return true
            }
        }
        return false
    }

    /**
     * Splits combined positions into header and data parts; a header row never matches a data row.
     */
    class HeaderDiffCallback(val oldHeaderList: List<View>, val newHeaderList: List<View>, val dataDiffCallback: DiffUtil.Callback) : DiffUtil.Callback() {

        override fun getOldListSize(): Int = dataDiffCallback.oldListSize + oldHeaderList.size

        override fun getNewListSize(): Int = dataDiffCallback.newListSize + newHeaderList.size

        override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldItemIsHeader = oldItemPosition < oldHeaderList.size
            val newItemIsHeader = newItemPosition < newHeaderList.size

            return if (oldItemIsHeader && newItemIsHeader) {
                oldHeaderList[oldItemPosition] == newHeaderList[newItemPosition]
            }else if(oldItemIsHeader || newItemIsHeader){
                false
            } else {
                dataDiffCallback.areItemsTheSame(oldItemPosition - oldHeaderList.size, newItemPosition - newHeaderList.size)
            }
        }

        override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
            val oldItemIsHeader = oldItemPosition < oldHeaderList.size
            val newItemIsHeader = newItemPosition < newHeaderList.size

            return if (oldItemIsHeader && newItemIsHeader) {
                oldHeaderList[oldItemPosition] == newHeaderList[newItemPosition]
            }else if(oldItemIsHeader || newItemIsHeader){
                false
            } else {
                dataDiffCallback.areContentsTheSame(oldItemPosition - oldHeaderList.size, newItemPosition - newHeaderList.size)
            }
        }
    }

    class HeaderViewHolderItem(itemView: View) : RecyclerView.ViewHolder(itemView)
}
