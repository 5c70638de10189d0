/*
 * Shows a fixed palette of hex colors as a grid and sends the tapped color to the editor's command
 * dispatcher. The outer view inflates its layout, then hands arrColors and the chosen
 * FormattingType to InnerAdapter, which draws every cell and owns the selected index. A tap picks
 * one of three dispatcher calls by type, stores the index and redraws the grid. setCurrentColor
 * lets the host mark the color already in use by mapping an int color back to an index.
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
import android.widget.GridView
import android.widget.LinearLayout

import com.evernote.android.ce.event.EditTableColumnTitleEvent
import com.evernote.ui.rounded.RoundedImageView
import com.obnevio.everconnection.R
import com.obnevio.supernote.enums.FormattingType

/**
 * 颜色选择控件
 */
class FontColorView
constructor(
    context: Context?,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    val dispatcher: FormattingBarView.ICeCommandDispatcher?,
    val type: FormattingType = FormattingType.SUPER_NOTE,
    val event: EditTableColumnTitleEvent? = null
) : LinearLayout(context, attrs, defStyleAttr) {
    private val gridView by lazy { findViewById<GridView>(R.id.color) }

    val arrColors = arrayOf(
        "#00CB94",
        "#00C44D",
        "#00BF66",
        "#07AC48",
        "#89C17C",
        "#94B750",
        "#CBD4A8",
        "#EDF5C9",
        "#24B39D",
        "#38A295",
        "#2F7E74",
        "#069A72",
        "#6FB695",
        "#98DBAF",
        "#BDE595",
        "#FFEC96",
        "#648EBD",
        "#40609C",
        "#105B66",
        "#035577",
        "#006046",
        "#C7EEE8",
        "#D5E5F6",
        "#F5E8E6",
        "#7E82BA",
        "#634285",
        "#A59FBA",
        "#C3BADA",
        "#909099",
        "#B5B5BF",
        "#F0F0F5",
        "#FAFAFC",
        "#E0A55C",
        "#9F3E30",
        "#831D4F",
        "#66533B",
        "#3D454D",
        "#606066",
        "#D5D5DE",
        "#FFFFFF")

    // Cells for these entries get a STROKE_COLOR outline while unselected; membership is a plain
    // string match, so values must be spelled exactly as in arrColors.
    val arrLightColors = arrayListOf("#F0F0F5", "#FAFAFC", "#D5D5DE", "#FFFFFF")

    // Outline color for unselected arrLightColors cells, and the fill used instead of #FFFFFF when
    // the white cell is selected.
    val STROKE_COLOR = "#E3E3E6"

    init {
        LayoutInflater.from(context).inflate(R.layout.view_font_color, this, true)
        // The adapter takes the outer type and event; as an inner class it also reads dispatcher,
        // arrLightColors and STROKE_COLOR from this view.
        gridView.adapter = InnerAdapter(getContext(), arrColors, type, event)
    }

    fun setCurrentColor(currentColor: Int) {
        (gridView.adapter as InnerAdapter).setCurrentColor(currentColor)
    }

    inner class InnerAdapter(
        val context: Context,
        val arrColors: Array<String>,
        val formattingType: FormattingType = FormattingType.SUPER_NOTE,
        val event: EditTableColumnTitleEvent? = null
    ) : BaseAdapter() {

        /**
         * Index of the cell drawn as selected; it starts at 0, so the first cell looks selected
         * until a tap or setCurrentColor changes it, and -1 selects none.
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
            // A fresh cell is inflated on every call and convertView is ignored, which is why the
            // ViewHolder lint warning is suppressed.
            @Suppress("NAME_SHADOWING")
            val convertView =
                LayoutInflater.from(context).inflate(R.layout.item_view_font_color, parent, false)
            val colorItem = convertView.findViewById<RoundedImageView>(R.id.color_item)
            val colorBorder = convertView.findViewById<RoundedImageView>(R.id.color_border)
            val colorStroke = convertView.findViewById<RoundedImageView>(R.id.color_stroke)
            val colorContainer =
                convertView.findViewById<RoundedImageView>(R.id.color_container)

            colorBorder.setImageDrawable(ColorDrawable(Color.WHITE))

            // The outline shows only on unselected cells listed in arrLightColors; e.g. #F0F0F5 at
            // position 30 gets it unless currentCheckPosition is 30.
            if (arrLightColors.contains(arrColors[position]) && currentCheckPosition != position) {
                colorStroke.setImageDrawable(ColorDrawable(Color.parseColor(STROKE_COLOR)))
                colorStroke.visibility = View.VISIBLE
            } else {
                colorStroke.visibility = View.GONE
            }

            colorItem.setImageDrawable(ColorDrawable(Color.parseColor(arrColors[position])))
            if (currentCheckPosition == position) {
                // The selected cell's container takes the cell's own color, except #FFFFFF, which
                // uses STROKE_COLOR so it still differs from the white fill of unselected
                // containers.
                colorContainer.setImageDrawable(ColorDrawable(Color.parseColor(
                    if (arrColors[position] == "#FFFFFF") STROKE_COLOR else arrColors[position]
                )))
            } else {
                colorContainer.setImageDrawable(ColorDrawable(Color.WHITE))
            }

            convertView.setOnClickListener {
                // Smart-table types need the event's pos and column; with no event, or any other
                // type, nothing is dispatched, yet the tapped cell is still marked selected below.
                if (formattingType == FormattingType.SUPER_NOTE) {
                    dispatcher?.getCeCommandDispatcher()?.setForeColor(arrColors[position])
                } else if (formattingType == FormattingType.SMART_TABLE) {
                    if (event != null) {
                        dispatcher?.getCeCommandDispatcher()?.setForeColorForSmartTable(
                            event.pos,
                            event.column,
                            arrColors[position])
                    }
                } else if (formattingType == FormattingType.SMART_TABLE_BG && event != null) {
                    dispatcher?.getCeCommandDispatcher()?.setBackgroundColorForSmartTable(
                        event.pos,
                        event.column,
                        arrColors[position]
                    )
                }
                currentCheckPosition = position
                // Redraws every cell so the previous selection loses its fill.
                notifyDataSetChanged()
            }

            return convertView
        }

        /**
         * Scans arrColors in order, parsing each hex string, and selects the first index whose int
         * matches; e.g. Color.WHITE matches #FFFFFF at index 39. An unmatched color sets -1,
         * leaving no cell selected.
         */
        fun setCurrentColor(currentColor: Int) {
            var color = -1
            for (i in arrColors.indices) {
                val tempColor = Color.parseColor(arrColors[i])
                if (currentColor == tempColor) {
                    color = i
                    break
                }
            }
            currentCheckPosition = color
            notifyDataSetChanged()
        }
    }
}
