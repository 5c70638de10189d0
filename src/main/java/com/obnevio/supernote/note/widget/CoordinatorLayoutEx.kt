/*
 * Coordinator layout that records where the last touch happened and uses that point to handle
 * nested scrolling. If a nested scroll starts outside the bottom-sheet controller view, the layout
 * turns on nested scrolling for the sheet's list and accepts the scroll. Inside the controller,
 * the default CoordinatorLayout handling decides. Both views are looked up once, after inflation.
 */
package com.obnevio.supernote.note.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.widget.NestedScrollView
import com.obnevio.everconnection.R

class CoordinatorLayoutEx @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null): CoordinatorLayout(context, attrs) {

    // todo 是否有其他的方法获取最后的点击位置 ？
    var lastX = 0
    var lastY = 0
    var behaviorViewController:View? = null
    var behaviorContent:View? = null

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        // The point is stored before dispatch, so onStartNestedScroll sees the coordinates of the
        // gesture that starts it.
        lastX = ev.rawX.toInt()
        lastY = ev.rawY.toInt()
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Tests screen coordinates against the view's on-screen box from its measured size, and edges
     * count as inside. For example, left 0 and width 100 accept x from 0 to 100.
     */
    fun isTouchPointInView(view:View?, x:Int, y:Int): Boolean {
        // A missing view counts as not touched.
        view ?: return false

        val locations = IntArray(2)

        view.getLocationOnScreen(locations)

        val left = locations[0]
        val top = locations[1]

        val right = left + view.measuredWidth
        val bottom = top + view.measuredHeight

        return x in left..right && y in top..bottom
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        behaviorViewController = this.findViewById(R.id.bottom_sheet_controller)
        behaviorContent = this.findViewById(2131362176)
    }

    override fun onStartNestedScroll(child: View, target: View, axes: Int, type: Int): Boolean {
        // Returning true takes the nested scroll here, without passing it to super.
        if(!isTouchPointInView(behaviorViewController, lastX, lastY)) {
            this.findViewById<NestedScrollView>(R.id.bottom_sheet_scroller_list).isNestedScrollingEnabled = true
            return true
        }

        return super.onStartNestedScroll(child, target, axes, type)
    }
}
