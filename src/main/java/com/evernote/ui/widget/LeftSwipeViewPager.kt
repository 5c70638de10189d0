/*
 * A ViewPager that only follows swipes whose finger moves left or stays level, can have swiping
 * turned off entirely, and takes the height of its tallest child. Both touch interception and
 * touch handling go through isSwipeLeft, which records the down position in startX and rejects
 * later moves to the right of it.
 */
package com.evernote.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.viewpager.widget.ViewPager

class LeftSwipeViewPager: ViewPager {
    constructor(context: Context): super(context)
    constructor(context: Context, attrs: AttributeSet): super(context, attrs)

    var isSwipeEnabled: Boolean = true
    private var startX: Float = 0F

    /**
     * For example, with a down at x=100, a move to 130 gives +30 and is blocked, while a move to
     * 80 passes. ACTION_DOWN and actions other than moves always pass.
     */
    private fun isSwipeLeft(ev: MotionEvent): Boolean {
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                startX = ev.x
                return true
            }

            MotionEvent.ACTION_MOVE -> {
                val xDistance = ev.x - startX
                if (xDistance > 0)
                    return false
            }
        }

        return true
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        return if (isSwipeLeft(ev) && isSwipeEnabled) {
            super.onInterceptTouchEvent(ev)
        } else {
            false
        }
    }

    /**
     * Each child is measured with an unspecified height to find the tallest one. The pager is then
     * forced to exactly that height, or to minimumHeight if that is larger. For example, children
     * of 200 and 350 px give 350.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var minHeight = minimumHeight
        val childCount = childCount
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            child.measure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
            val h = child.measuredHeight
            if (h > minHeight) minHeight = h
        }
        super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(minHeight, View.MeasureSpec.EXACTLY))
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return if (isSwipeLeft(ev) && isSwipeEnabled) {
            super.onTouchEvent(ev)
        } else {
            false
        }
    }
}
