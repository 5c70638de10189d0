/*
 * A vertical layout that holds a grid of note-type menu items and a horizontal scroll indicator.
 * init inflates the layout, builds a MainTabMenuAdapter sized from the display width, and attaches
 * a grid manager plus a scroll listener that moves the indicator. setData chooses the grid's shape
 * from the item count before handing the list to the adapter. onItemClick passes the adapter's
 * click stream straight through.
 */
package com.obnevio.main.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.ui.skittles.NoteType
import com.obnevio.everconnection.R
import com.obnevio.main.util.MainActivityUtil
import io.reactivex.subjects.PublishSubject
import org.jetbrains.anko.dip
import kotlin.math.max
import kotlin.math.min

// Views of R.layout.view_mian_menu, looked up by id (in place of the synthetic view properties).
private val View.recycler_view: RecyclerView get() = findViewById(R.id.recycler_view)
private val View.progress: View get() = findViewById(R.id.progress)
private val View.progress_bar: View get() = findViewById(R.id.progress_bar)

class MainMenu : LinearLayoutCompat {

    companion object {
        const val SPAN_COUNT_4 = 4
        const val SPAN_COUNT_2 = 2
        /**
         * The largest list shown as one page; longer lists switch to a horizontally scrolling
         * two-row grid.
         */
        const val PER_PAGE_COUNT = 8
    }

    lateinit var mLayoutManager: GridLayoutManager

    lateinit var mMenuAdapter: MainTabMenuAdapter

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init()
    }

    fun init() {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.view_mian_menu, this)
        // The menu width is the smaller display dimension minus 37dp; the adapter makes each item
        // a quarter of this width.
        mMenuAdapter = MainTabMenuAdapter(MainActivityUtil.getMinDisplayWidth(context) - context.dip(18 + 19))


        recycler_view.adapter = mMenuAdapter
        mLayoutManager = GridLayoutManager(recycler_view.context, SPAN_COUNT_2).apply {
            orientation = RecyclerView.HORIZONTAL
        }
        recycler_view.layoutManager = mLayoutManager
        recycler_view.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                val horizontalScrollExtent = recyclerView.computeHorizontalScrollExtent()
                val horizontalScrollRange = recyclerView.computeHorizontalScrollRange()
                // Visibility is recomputed on every scroll, so the indicator shows only while more
                // than eight items are loaded.
                progress.visibility = if (mMenuAdapter.itemCount > PER_PAGE_COUNT) View.VISIBLE else View.GONE
                if (progress.visibility == View.VISIBLE) {
                    // The scroll fraction is offset / (range - extent), clamped below at 0 and
                    // above at 100. For example, offset 150, range 1300 and extent 1000 give 0.5.
                    val scrollRate = max(0f, min(100f, (recyclerView.computeHorizontalScrollOffset().toFloat() / (horizontalScrollRange - horizontalScrollExtent))))
                    // Moves the bar across the free part of its track. A 400px track with a 100px
                    // bar at rate 0.5 shifts it 150px.
                    progress_bar.translationX = (progress.width - progress_bar.width) * scrollRate
                }
            }
        })
    }

    fun onItemClick(): PublishSubject<Pair<View, NoteType>> = mMenuAdapter.onItemClick()

    fun resetPosition() {
        mLayoutManager.scrollToPosition(0)
    }

    fun setData(data: List<NoteType>, width: Int = 0) {
        // Up to eight items fit a single vertical four-column grid. More items use two horizontal
        // rows, paged eight at a time and reordered by the adapter.
        if (data.size <= PER_PAGE_COUNT) {
            mLayoutManager.spanCount = SPAN_COUNT_4
            mLayoutManager.orientation = RecyclerView.VERTICAL
        } else {
            mLayoutManager.spanCount = SPAN_COUNT_2
            mLayoutManager.orientation = RecyclerView.HORIZONTAL
        }
        mMenuAdapter.setData(data)
        // The default of 0 keeps the adapter's current width. A new width only reaches item views
        // created after this call.
        if (width > 0) {
            mMenuAdapter.updateMenuWith(width)
        }
        progress.visibility = if (mMenuAdapter.itemCount > PER_PAGE_COUNT) View.VISIBLE else View.GONE
    }
}
