/*
 * Shows a list of fixed font sizes, highlights the one matching the current size, and sends the
 * tapped size to the editor through the dispatcher. setCurrentFontSize stores the size, rebuilds
 * the rows and binds a fresh adapter, so the list fills only after it is called. Each row carries
 * a callback that clears every checkmark, marks the tapped row, refreshes the list and forwards
 * the size. For note text it sends just the size; for smart tables it also sends the row position
 * and column from the stored event. setDispatcher picks between those two paths and must be called
 * before a tap for its choice to apply.
 */
package com.obnevio.supernote.views

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.view.View
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.ListView

import com.evernote.android.ce.event.EditTableColumnTitleEvent
import com.obnevio.everconnection.R
import com.obnevio.supernote.enums.FormattingType

import org.jetbrains.anko.dip

class FontSizeView constructor(context: Context?, attributeSet: AttributeSet? = null,
                               defStyleAttr: Int = 0, private val dispatcher: FormattingBarView.ICeCommandDispatcher?) :
    LinearLayout(context, attributeSet, defStyleAttr) {

    /**
     * Looked up lazily so the search runs only after init has inflated the layout into this view.
     */
    private val listView by lazy {
        findViewById<ListView>(R.id.listview_font_size)
    }

    /**
     * The adapter holds this same list, so clearing and refilling it changes what the list shows.
     */
    private val data = ArrayList<InnerBean>()
    private val fontSizes = arrayOf(9, 10, 12, 14, 16, 18, 20, 24, 28, 36, 48, 60, 72)
    private var adapter: InnerAdapter? = null
    /**
     * Compared as text with each size, so "14" checks the 14 row, while an empty string or "14.0"
     * checks none.
     */
    private var currentFontSize: String = ""
    private var formattingType = FormattingType.SUPER_NOTE
    private var event: EditTableColumnTitleEvent? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.view_font_size, this, true)
    }

    fun initData() {
        // Clearing first keeps repeated calls from appending a second set of 13 rows.
        if (data.isNotEmpty()) {
            data.clear()
        }
        fontSizes.forEach { fontSize ->
            data.add(InnerBean(fontSize, currentFontSize == fontSize.toString()) { index ->
                data.forEach {
                    it.isChecked = false
                }
                // index is the row position InnerAdapter passes back, which matches the order of
                // data.
                data[index].isChecked = true
                adapter?.notifyDataSetChanged()
                if (formattingType == FormattingType.SUPER_NOTE) {
                    dispatcher?.ceCommandDispatcher?.setFontSize(data[index].fontSize.toString())
                } else if (formattingType == FormattingType.SMART_TABLE && event != null) {
                    dispatcher?.ceCommandDispatcher?.setFontSizeForSmartTable(
                        event?.pos!!, event?.column!!, data[index].fontSize)
                }
            })
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    fun initViews() {
        // A new adapter is bound on each call, wrapping the shared data list.
        adapter = InnerAdapter(context, data)
        listView.adapter = adapter

        adapter?.notifyDataSetChanged()
        // Keep the parent from intercepting touches meant for this view
        setOnTouchListener { _, event ->
            this.parent.requestDisallowInterceptTouchEvent(true)
            // The view still handles the touch itself, and returning true consumes it.
            this.onTouchEvent(event)
            true
        }
    }

    fun setCurrentFontSize(size: String) {
        currentFontSize = size
        initData()
        initViews()
    }

    fun setDispatcher(type: FormattingType = FormattingType.SUPER_NOTE, event: EditTableColumnTitleEvent? = null) {
        formattingType = type
        this.event = event
    }

    data class InnerBean(val fontSize: Int = 0, var isChecked: Boolean = false,
                         val block: ((Int) -> Unit)? = null)

    class InnerAdapter(val context: Context, val data: ArrayList<InnerBean>) : BaseAdapter() {

        override fun getCount(): Int {
            return data.size
        }

        override fun getItem(position: Int): InnerBean {
            return data[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val view = MediumBoldTextView(context).apply {
                text = data[position].fontSize.toString()
                if (data[position].isChecked) {
                    setTextColor(Color.parseColor("#ff00bf66"))
                } else {
                    setTextColor(context.resources.getColor(R.color.supernote_font_size))
                }
                layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                // The preview scales with the option, 2 smaller: 72 is sized by dip(70), 9 by
                // dip(7). dip() gives pixels, so they are set as pixels, not scaled again as sp.
                setTextSize(TypedValue.COMPLEX_UNIT_PX, context.dip(data[position].fontSize - 2).toFloat())
                setPadding(0, context.dip(15), 0, context.dip(15))
                gravity = Gravity.CENTER
            }
            // The callback gets the row position so it can update the matching entry in data.
            view.setOnClickListener {
                data[position].block?.let {
                    it(position)
                }
            }
            return view
        }
    }
}
