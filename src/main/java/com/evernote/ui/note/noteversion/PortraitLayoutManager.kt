/*
 * Places every adapter item side by side in one row, each child overlapping its neighbour by
 * Padding pixels. Children get a height equal to their measured width, so portraits come out
 * square. Each layout pass recycles all views and rebuilds from position 0.
 */
package com.evernote.ui.note.noteversion

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

class PortraitLayoutManager(context: Context) : LinearLayoutManager(context) {

    companion object {
        // overlap between neighbouring portraits
        private const val Padding = 15
    }

    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams? {
        return RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT)
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State?) {
        // Clearing first lets the loop refetch every position in order without leftover views.
        removeAndRecycleAllViews(recycler)
        val count = itemCount
        if (count > 0) {
            for (i in 0 until count) {
                val child = recycler.getViewForPosition(i)
                addView(child)
                measureChildWithMargins(child, 0, 0)
                var w = getDecoratedMeasuredWidth(child)
                w = getDecoratedMeasuredWidth(child)
                // Each step advances by w - Padding, so with a width of 40 the lefts are 0, 25 and
                // 50.
                val left = i * (w - Padding)
                // The bottom is set to w rather than the measured height, forcing a square.
                layoutDecoratedWithMargins(child, left, 0, left + w, w)
            }
        }
    }

    override fun canScrollHorizontally(): Boolean {
        return true
    }

}
