/*
 * Shows a list of Baidu map points of interest in a RecyclerView, one row per PoiInfo in mPoiList.
 * The list grows by appending whole lists, by inserting at the first or second slot, and is
 * emptied with clearAll. Each change sends the matching range notification so only the affected
 * rows animate and rebind. Row 0 shows only a title, row 1 is drawn as the selected entry, and
 * taps go to itemClickBlock.
 */
package com.obnevio.everconnection.quicknote.location

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.baidu.mapapi.search.core.PoiInfo
import com.obnevio.everconnection.R

class PoiItemAdapter : RecyclerView.Adapter<PoiItemAdapter.PoiItemHolder>() {
    var itemClickBlock: ((position: Int, poiInfo: PoiInfo) -> Unit)? = null
    var mPoiList: ArrayList<PoiInfo> = ArrayList()

    fun setItemClick(itemClickBlock: (position: Int, poiInfo: PoiInfo) -> Unit) {
        this.itemClickBlock = itemClickBlock
    }


    /**
     * Appends instead of replacing. With 5 items held and 3 passed in, rows 5 to 7 are reported as
     * inserted.
     */
    fun setPoiList(poiList: List<PoiInfo>) {
        val start = mPoiList.size
        mPoiList.addAll(poiList)
        notifyItemRangeInserted(start, poiList.size)
    }

    fun setFirstPoi(poiItem: PoiInfo) {
        mPoiList.add(0, poiItem)
        notifyItemInserted(0)
    }

    /**
     * Needs at least one item already in the list, because inserting at index 1 into an empty list
     * throws.
     */
    fun setSecondPoi(poiItem: PoiInfo) {
        mPoiList.add(1, poiItem)
        notifyItemInserted(1)
    }

    fun clearAll() {
        val count = mPoiList.size
        mPoiList.clear()
        // The size is read before clearing because it is 0 afterwards.
        notifyItemRangeRemoved(0, count)
    }

    @SuppressLint("ResourceAsColor")
    override fun onBindViewHolder(holder: PoiItemHolder, position: Int) {
        val poiItem = mPoiList[position]
        holder.poiTitle.text = poiItem.name
        //不是当前位置的列表设定地址
        if (position != 0) {
            holder.poiAddress.text = poiItem.address
            holder.poiAddress.visibility = View.VISIBLE
        } else {
            holder.poiAddress.visibility = View.GONE
        }
        //实现选中状态
        if (position == 1) {
            // Selection depends only on the position, so whichever item sits at index 1 is drawn
            // as selected. The else branch resets the colour and icon because holders are reused.
            holder.poiChecked.visibility = View.VISIBLE
            holder.poiTitle.setTextColor(
                ContextCompat.getColor(
                    holder.itemView.context,
                    R.color.everconnection_day_62c9ba
                )
            )
        } else {
            holder.poiTitle.setTextColor(
                ContextCompat.getColor(
                    holder.itemView.context,
                    R.color.everconnection_day_232324_e6e6e6
                )
            )
            holder.poiChecked.visibility = View.GONE
        }
        holder.itemView.setOnClickListener {
            // Passes the position and item as they were when this row was bound.
            itemClickBlock?.invoke(position, poiItem)
        }
    }

    override fun getItemCount(): Int {
        return mPoiList.size
    }

    class PoiItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        //地址标题
        val poiTitle: TextView = itemView.findViewById(R.id.poi_title)
        //地址内容
        val poiAddress: TextView = itemView.findViewById(R.id.poi_address)
        //选定图标
        val poiChecked: ImageView = itemView.findViewById(R.id.poi_checked)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PoiItemHolder {
        val inflate =
            LayoutInflater.from(parent.context).inflate(R.layout.item_poi, parent, false)
        return PoiItemHolder(inflate)
    }

}
