/*
 * Shows shortcut items in a RecyclerView and handles taps in two modes. Outside select mode, a tap
 * reports the position to the fragment and starts the item's intent, and a long press is reported
 * to the fragment. In select mode, taps toggle the item's isSelect flag, redraw its checkbox and
 * report the change to the fragment. setData replaces the list and setSelectMode switches modes,
 * and both redraw every row.
 */
package com.obnevio.shortcut

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.everconnection.R

class ShortcutListAdapter(private val mContext: Context, private val mFragment: ShortcutListFragment,
                          private var mSelectMode: Boolean) : RecyclerView.Adapter<ShortcutViewHolder>() {

    /**
     * setData copies the references into this list, so later changes to the caller's list don't
     * show here, though the item objects are shared.
     */
    private val mData = ArrayList<ShortcutItemModel>()

    /**
     * The flag is stored on the model itself, so the selection survives rebinding. For example,
     * false becomes true, the select drawable is shown and the fragment gets (position, true).
     */
    fun clickItem(item: ShortcutItemModel, holder: ShortcutViewHolder, position: Int) {
        item.isSelect = !item.isSelect
        refreshCheckbox(holder, item)
        mFragment.onSelectChange(position, item.isSelect)
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    interface OnItemLongClickListener {
        /**
         * will only be called when mSelectMode = false
         */
        fun onItemLongClicked(position: Int): Boolean
    }

    interface OnItemClickListener {
        /**
         * will only be called when mSelectMode = false
         */
        fun onItemClicked(position: Int)
    }

    interface OnSelectChangeListener {
        fun onSelectChange(position: Int, select: Boolean)
    }

    /**
     * Chooses the drawable from the item's current flag, both at bind time and right after each
     * toggle.
     */
    fun refreshCheckbox(holder: ShortcutViewHolder, item: ShortcutItemModel) {
        holder.mShortcutCheckbox.setImageDrawable(mContext.resources.getDrawable(if(item.isSelect) R.drawable.redesign_vd_shortcut_select else R.drawable.redesign_vd_shortcut_unselect))
    }

    fun setData(data: List<ShortcutItemModel>) {
        mData.clear()
        mData.addAll(data)
        notifyDataSetChanged()
    }

    fun setSelectMode(selectMode: Boolean) {
        mSelectMode = selectMode
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: ShortcutViewHolder, position: Int) {

        if (mData.isNotEmpty()) {
            val model = mData[position]
            holder.mShortcutCheckbox.visibility = if(mSelectMode) View.VISIBLE else View.GONE
            refreshCheckbox(holder, model)
            val icon = mContext.resources.getDrawable(model.iconRes)
            holder.mShortcutTitle.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null)
            holder.mShortcutTitle.text = model.title
            // The checkbox toggles selection in either mode, but it is only visible in select
            // mode.
            holder.mShortcutCheckbox.setOnClickListener {
                clickItem(model, holder, position)
            }
            holder.itemView.isClickable = !mSelectMode
            holder.itemView.setOnLongClickListener {
                if (!mSelectMode) {
                    mFragment.onItemLongClicked(position)
                }
                // The long press is consumed in both modes, even when the fragment is not told
                // about it.
                true
            }
            holder.itemView.setOnClickListener {
                if (!mSelectMode) {
                    mFragment.onItemClicked(position)
                    mContext.startActivity(model.showIntent)
                } else {
                    // In select mode, tapping the row acts the same as tapping its checkbox.
                    clickItem(model, holder, position)
                }
            }
        }

    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ShortcutViewHolder {
        // attachToRoot is false because RecyclerView adds the view itself, while the parent still
        // supplies the layout params.
        val view = LayoutInflater.from(mContext).inflate(R.layout.redesign_shortcut_item, viewGroup, false)
        return ShortcutViewHolder(view)
    }
}
