/*
 * Shows a grid of highlight colors plus one empty entry drawn with an icon, and applies the tapped
 * value through the editor's command dispatcher. Each constructor inflates the layout and runs
 * initView, which installs the nested InnerAdapter, sizes the grid and wires click handling. The
 * fields dispatcher, formattingType, event and highlightChange are filled by setDispatcher or
 * their setters and are read only when a cell is tapped. Every tap, whatever it dispatched, moves
 * the selection and reports the raw string to IHighlightChangeCallback.
 */
package com.obnevio.supernote.views

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.GridView
import android.widget.LinearLayout

import com.evernote.android.ce.event.EditTableColumnTitleEvent
import com.evernote.ui.rounded.RoundedImageView
import com.evernote.util.KeyboardUtil
import com.obnevio.everconnection.R
import com.obnevio.supernote.enums.FormattingType

import org.jetbrains.anko.matchParent

/**
 * 高亮选择控件
 */
class FontHighlightView : LinearLayout {
    private val gridView by lazy { findViewById<GridView>(R.id.color) }
    var dispatcher: FormattingBarView.ICeCommandDispatcher? = null
    var event: EditTableColumnTitleEvent? = null
    var highlightChange: IHighlightChangeCallback? = null
    val arrColors = arrayOf(
        "#FFF199",
        "#E9EEB5",
        "#DBF3CD",
        "#C8F0D7",
        "#FFDEBD",
        "#FFDCEB",
        "#D4E9FF",
        "#C1F5EE",
        "#FFDCD1",
        "#DADBF1",
        "#D9D9D9",
        ""
    )
    var formattingType: FormattingType = FormattingType.SUPER_NOTE

    constructor(context: Context?) : super(context) {
        LayoutInflater.from(getContext()).inflate(R.layout.view_font_highlight, this, true)
        initView()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.view_font_highlight, this, true)
        initView()
    }

    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        LayoutInflater.from(getContext()).inflate(R.layout.view_font_highlight, this, true)
        initView()
    }

    /**
     * Must run after inflation, since gridView looks up R.id.color in the inflated layout.
     */
    fun initView() {
        gridView.adapter = InnerAdapter(context, arrColors)
        // The grid's height is set to the root's measured height, and layoutParams are reassigned
        // only when that value differs.
        rootView.measure(matchParent, matchParent)
        val layoutParams = gridView.layoutParams
        if (null != layoutParams && layoutParams.height != rootView.measuredHeight) {
            layoutParams.height = rootView.measuredHeight
            gridView.layoutParams = layoutParams
        }
        // SUPER_NOTE calls toggleHighlight and KeyboardUtil.showKeyboard, and SMART_TABLE
        // dispatches only when event is set; for other types nothing is sent, but the selection
        // and callback below still run.
        gridView.setOnItemClickListener { parent, view, position, id ->
            if (formattingType == FormattingType.SUPER_NOTE) {
                dispatcher?.getCeCommandDispatcher()?.toggleHighlight(arrColors[position])
                KeyboardUtil.showKeyboard(context, this)
            } else if (formattingType == FormattingType.SMART_TABLE && null != event) {
                dispatcher?.getCeCommandDispatcher()?.setHeightColorForSmartTable(
                    event!!.pos,
                    event!!.column,
                    arrColors[position])
            }
            val adapter = gridView.adapter as? InnerAdapter
            adapter?.setCurrentPosition(position)
            // The callback gets the string from arrColors as is, so tapping the last cell passes
            // an empty string.
            highlightChange?.onHighlightChange(arrColors[position])
        }
    }

    /**
     * Rebinds all cells so they are inflated again under the new configuration before the
     * superclass handles the change.
     */
    override fun onConfigurationChanged(newConfig: Configuration?) {
        val adapter = gridView.adapter as? InnerAdapter
        adapter?.notifyDataSetChanged()
        super.onConfigurationChanged(newConfig)
    }

    /**
     * Stores all tap state, then, unless currentColor is -1 (the same int as Color.WHITE), selects
     * the first entry whose parsed color equals it. An unmatched color or a missing adapter
     * returns early and keeps the previous selection; e.g. Color.parseColor("#D4E9FF") selects
     * index 6.
     */
    fun setDispatcher(
        currentColor: Int = -1,
        dispatcher: FormattingBarView.ICeCommandDispatcher?,
        type: FormattingType = FormattingType.SUPER_NOTE,
        event: EditTableColumnTitleEvent? = null,
        highlightChange: IHighlightChangeCallback? = null
    ) {
        this.formattingType = type
        this.dispatcher = dispatcher
        this.event = event
        this.highlightChange = highlightChange
        if (currentColor != -1) {
            var color = -1
            for (i in this.arrColors.indices) {
                // the empty entry is the "clear highlight" item and has no color
                if (arrColors[i].isEmpty()) continue
                val tempColor = Color.parseColor(arrColors[i])
                if (tempColor == currentColor) {
                    color = i
                    break
                }
            }
            if (color == -1) return
            val adapter = (gridView.adapter as? InnerAdapter) ?: return
            adapter.setCurrentPosition(color)
        }
    }

    fun setHighlightChangeCallback(highlightChange: IHighlightChangeCallback) {
        this.highlightChange = highlightChange
    }

    /**
     * Nested rather than inner, so it sees only the context and array it is given and has no
     * access to the dispatcher.
     */
    class InnerAdapter(val context: Context, val arrColors: Array<String>) : BaseAdapter() {
        /**
         * Starts at 0, so the first swatch looks selected until setCurrentPosition is called.
         */
        var currentCheckPosition = 0
        override fun getCount(): Int {
            return arrColors.size
        }

        override fun getItem(position: Int): Any {
            return arrColors[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        @SuppressLint("ViewHolder")
        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            // Inflates a new cell on every call and ignores convertView, so no view is reused.
            val convertView =
                LayoutInflater.from(context).inflate(R.layout.item_view_font_highlight, parent, false)
            val colorItem = convertView.findViewById<RoundedImageView>(R.id.color_item)
            val colorBorder = convertView.findViewById<RoundedImageView>(R.id.color_border)
            val colorContainer = convertView.findViewById<RoundedImageView>(R.id.color_container)
            colorBorder.setImageDrawable(ColorDrawable(Color.WHITE))
            // The empty entry returns before its container is set, so it never shows the selected
            // fill even when currentCheckPosition points at it.
            if (arrColors[position].isEmpty()) {
                colorItem.setImageResource(R.drawable.ic_highlight_clean)
                return convertView
            }
            colorItem.setImageDrawable(ColorDrawable(Color.parseColor(arrColors[position])))
            if (currentCheckPosition == position) {
                colorContainer.setImageDrawable(ColorDrawable(Color.parseColor(arrColors[position])))
            } else {
                colorContainer.setImageDrawable(ColorDrawable(Color.WHITE))
            }

            return convertView
        }

        /**
         * Called from the click handler and setDispatcher; notifyDataSetChanged redraws every cell
         * so only this position keeps the filled container.
         */
        fun setCurrentPosition(position: Int) {
            currentCheckPosition = position
            notifyDataSetChanged()
        }
    }

    /**
     * Set through setDispatcher or setHighlightChangeCallback and called after every tap on the
     * grid.
     */
    interface IHighlightChangeCallback {
        fun onHighlightChange(color: String)
    }
}
