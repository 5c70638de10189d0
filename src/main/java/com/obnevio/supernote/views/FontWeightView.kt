/*
 * Shows a vertical list of heading-style icons that lets the user pick one heading level for the
 * current block. During construction the layout is inflated, each drawable-to-heading pair of
 * fontSizeStyleMap becomes an InnerBean, and the beans are bound to a ListView through
 * InnerAdapter. Selection state lives in the shared data list. A row click runs that bean's block,
 * which marks only that row checked, asks the adapter to redraw, reports an event name to
 * trackerCallback and sends the matching heading command to the dispatcher.
 */
package com.obnevio.supernote.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import androidx.core.graphics.drawable.DrawableCompat
import com.obnevio.everconnection.R
import com.obnevio.note.composer.richtext.ce.CeHeading
import com.obnevio.supernote.views.FormattingBarView.ICeCommandDispatcher
import com.obnevio.utils.DarkModeUtils
import org.jetbrains.anko.dip

/**
 * @param dispatcher dispatch action
 * @param initWeight heading value that is checked initially
 * @param trackerCallback track click action
 * @see R.layout.view_font_weight
 */
class FontWeightView(
        context: Context?,
        attributeSet: AttributeSet? = null,
        defStyleAttr: Int = 0,
        private val dispatcher: ICeCommandDispatcher?,
        private val initWeight: String?,
        private val trackerCallback: ((String) -> Unit)?
) : LinearLayout(context, attributeSet, defStyleAttr) {

    /**
     * Resolved lazily because the ListView only exists after init has inflated the layout into
     * this view.
     */
    private val listView by lazy { findViewById<ListView>(R.id.listview_font_weight) }
    /**
     * One bean per map entry; the adapter reads this same list, so isChecked changes appear once
     * notifyDataSetChanged is called.
     */
    private val data = arrayListOf<InnerBean>()
    private var adapter: InnerAdapter? = null
    /**
     * mapOf keeps insertion order, so rows appear as H1, H2, H3, T at positions 0 to 3, and those
     * are the positions the click blocks receive.
     */
    private val fontSizeStyleMap = mapOf(
            R.drawable.ic_h1_item to CeHeading.H1,
            R.drawable.ic_h2_item to CeHeading.H2,
            R.drawable.ic_h3_item to CeHeading.H3,
            R.drawable.ic_t_item to CeHeading.T
    )

    /**
     * The order matters: initViews looks up the inflated ListView, and data is filled before the
     * adapter first draws it.
     */
    init {
        LayoutInflater.from(context).inflate(R.layout.view_font_weight, this, true)
        initData()
        initViews()
    }

    /**
     * Rebuilds data from scratch; a row starts checked only when initWeight equals its heading's
     * value, so a null or unmatched initWeight leaves every row unchecked.
     */
    fun initData() {
        data.clear()
        // Each block captures its own entry i. For example, clicking position 2 unchecks all rows,
        // checks the H3 row, tracks insert_block_title_3 and inserts an H3 heading.
        fontSizeStyleMap.forEach { i ->
            data.add(InnerBean(
                    fontWeight = i.key,
                    isChecked = initWeight == i.value.value,
                    block = { pos ->
                        data.forEach { it.isChecked = false }
                        data[pos].isChecked = true
                        adapter?.notifyDataSetChanged()
                        when (i.value) {
                            CeHeading.H1 -> {
                                trackerCallback?.invoke("insert_block_title_1")
                                dispatcher?.ceCommandDispatcher?.insertHeading(i.value)
                            }
                            CeHeading.H2 -> {
                                trackerCallback?.invoke("insert_block_title_2")
                                dispatcher?.ceCommandDispatcher?.insertHeading(i.value)
                            }
                            CeHeading.H3 -> {
                                trackerCallback?.invoke("insert_block_title_3")
                                dispatcher?.ceCommandDispatcher?.insertHeading(i.value)
                            }
                            // The plain-text row clears the block's heading instead of inserting
                            // one.
                            CeHeading.T -> {
                                trackerCallback?.invoke("insert_block_text")
                                dispatcher?.ceCommandDispatcher?.clearHeading()
                            }
                            else -> {
                            }
                        }
                    }
            ))
        }
    }

    /**
     * The divider color depends on dark mode; the adapter is created over the same data list that
     * the click blocks mutate.
     */
    fun initViews() {
        adapter = InnerAdapter(context, data)
        if (DarkModeUtils.isDarkMode()) {
            val parseColor = Color.parseColor("#FF525256")
            listView.divider = ColorDrawable(parseColor)
        } else {
            val parseColor = Color.parseColor("#EBEBEB")
            listView.divider = ColorDrawable(parseColor)
        }
        // dip converts 1 density-independent pixel to pixels for this screen.
        listView.dividerHeight = context.dip(1)
        listView.adapter = adapter
        adapter?.notifyDataSetChanged()
    }

    /**
     * fontWeight holds a drawable resource id, and block receives the clicked row's position.
     */
    data class InnerBean(
            val fontWeight: Int = 0,
            var isChecked: Boolean = false,
            val block: ((Int) -> Unit)? = null
    )

    /**
     * Item ids are simply row positions, and getItem returns the shared bean itself.
     */
    class InnerAdapter(val context: Context, val data: ArrayList<InnerBean>) : BaseAdapter() {

        override fun getCount(): Int {
            return data.size
        }

        /**
         * Builds a new ImageView on every call and ignores convertView, so each redraw re-reads
         * isChecked. The checked row gets the highlight tint, and other rows get a tint chosen by
         * dark mode.
         */
        @SuppressLint("RestrictedApi")
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            return ImageView(context).apply {
                layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, context.dip(80))
                // Wrapping the drawable lets setTint below recolor it.
                val drawable = DrawableCompat.wrap(context.resources.getDrawable(data[position].fontWeight))
                if (data[position].isChecked) {
                    drawable.setTint(Color.parseColor("#00BF66"))
                } else if (DarkModeUtils.isDarkMode()) {
                    drawable.setTint(Color.parseColor("#CCCCCC"))
                } else {
                    drawable.setTint(Color.parseColor("#4D4D4D"))
                }
                scaleType = ImageView.ScaleType.CENTER_INSIDE
                setImageDrawable(drawable)
                // The position is passed back into the bean's block, which uses it to index data.
                setOnClickListener {
                    data[position].block?.invoke(position)
                }
            }
        }

        override fun getItem(position: Int): InnerBean {
            return data[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

    }
}
