/*
 * Backs the option dialog's list. It keeps its own copy of the operations and renders each one as
 * a single text row, whose label, colour and clickability come from that operation's text, resId,
 * enable and selected. setData swaps the whole list and redraws it, while the dialog's click
 * handler keeps indexing the list it was built with.
 */
package com.obnevio.supernote.note.dialogs

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.obnevio.everconnection.R

class OptionDialogAdapter(val context: Context?, options: List<OptionOperation>) : BaseAdapter() {

    constructor(context: Context?, options: Options) : this(context, options.options)

    private val optionList: ArrayList<OptionOperation> = ArrayList()

    /**
     * This runs after optionList is initialised only because it sits below that declaration; moved
     * above it, addAll would run on a field not yet set.
     */
    init {
        optionList.addAll(options)
    }

    override fun getCount(): Int {
        return optionList.size
    }

    override fun getItem(position: Int): Any? {
        // An out-of-range position gives null instead of throwing.
        return if (position in 0 until optionList.size) {
            optionList[position]
        } else {
            null
        }
    }

    override fun getItemId(position: Int): Long {
        // Every row reports the same id, so ids cannot tell rows apart.
        return -1
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view = convertView ?: View.inflate(context, R.layout.simple_list_item_1, null)
        if (view is TextView && position in 0 until optionList.size) {
            val optionOperation = optionList[position]
            val text = optionOperation.text
            // A null or empty text falls back to the string resource. For example, Rename is built
            // with only R.string.rename, so its row shows that string.
            if (text == null || text.isEmpty()) {
                view.setText(optionOperation.resId)
            } else {
                view.text = optionOperation.text
            }
            context?.let {
                // There are three cases: enabled and selected, enabled only, and disabled. No
                // colour is applied when context is null.
                val colorRes = if (optionOperation.enable && optionOperation.selected) {
                    R.color.green_primary
                } else if (optionOperation.enable) {
                    R.color.yxcommon_day_ff000000_1
                } else {
                    R.color.yxcommon_day_33000000_1
                }
                view.setTextColor(ContextCompat.getColor(it, colorRes))
            }
            // 可点击判断条件为反的 enable，激活状态可点击
            view.isClickable = !optionOperation.enable
        }
        return view
    }

    /**
     * Replaces the rows in place and notifies the list so that visible rows are bound again.
     */
    fun setData(optionList: List<OptionOperation>) {
        this.optionList.clear()
        this.optionList.addAll(optionList)
        notifyDataSetChanged()
    }

}
