/*
 * Lays out at most four fixed-size square items in a single overlapping row, and animates adding
 * an item at the front or removing one at a chosen index. setAnimator stores the operation and the
 * removal index, then starts a one-second linear ValueAnimator. On every frame the animator writes
 * progress and requests a layout, and each layout pass recycles all views and rebuilds them
 * through the branch that matches operation. When the animator reaches its end value it notifies
 * CallBack, resets operation to NONE and requests one more layout so the resting arrangement is
 * drawn.
 */
package com.evernote.ui.note

import android.animation.ValueAnimator
import android.content.Context
import android.view.View
import android.view.View.MeasureSpec
import android.view.animation.LinearInterpolator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evernote.android.multishotcamera.util.ViewUtil

class RtePortraitLayoutManager(context: Context) : LinearLayoutManager(context) {
    lateinit var operation: Operation
    /**
     * Animation fraction in 0..1. It rises from 0 to 1 while adding and falls from 1 to 0 while
     * removing, and only the animators write it.
     */
    var progress = 0f
        private set
    /**
     * Index whose view shrinks away during REMOVE; setAnimator sets it, and it is passed to
     * CallBack.remove when the animation ends.
     */
    private var removePosition = 0
    private var itemWidth = 0
    private var itemHeight = 0

    enum class Operation {
        ADD, REMOVE, NONE
    }

    /**
     * Notified at the end of each animation; when it is null the animation still runs but no one
     * is told.
     */
    var callBack: CallBack? = null
    interface CallBack {
        fun addFinish()
        fun remove(position: Int)
    }

    init {
        itemWidth = ViewUtil.dpToPixels(context, 27f)
        itemHeight = ViewUtil.dpToPixels(context, 27f)
        operation = Operation.NONE
    }

    /**
     * Items are placed by explicit left offsets starting at x = 0, so horizontal scrolling is
     * turned off.
     */
    override fun canScrollHorizontally(): Boolean {
        return false
    }

    override fun onLayoutChildren(recycler: RecyclerView.Recycler, state: RecyclerView.State?) {
        // Nothing to lay out for an empty data set or during pre-layout
        if (state!!.itemCount == 0 || state.isPreLayout) {
            if (state.itemCount == 0) removeAndRecycleAllViews(recycler)
            return
        }
        // Every pass starts from an empty parent and re-adds all views, because each animation
        // frame moves every child.
        removeAndRecycleAllViews(recycler)
        layoutChild(recycler)
    }

    override fun generateDefaultLayoutParams(): RecyclerView.LayoutParams? {
        return RecyclerView.LayoutParams(RecyclerView.LayoutParams.WRAP_CONTENT, RecyclerView.LayoutParams.WRAP_CONTENT)
    }

    private fun layoutChild(recycler: RecyclerView.Recycler) {
        when (operation) {
            Operation.ADD -> layoutWithAdd(recycler)
            Operation.REMOVE -> layoutWithRemove(recycler)
            else -> layoutWithNormal(recycler)
        }
    }

    private fun layoutWithNormal(recycler: RecyclerView.Recycler) { //lay out up to MAX_SIZE overlapping views, the last one hidden behind the previous one
        // The local name shadows the adapter's itemCount, capping the loop at MAX_SIZE. Each left
        // is the index times a step of itemWidth minus Padding: with itemWidth 54 px the step is
        // 39, so the lefts are 0, 39 and 78, and the fourth child also sits at 78.
        val itemCount = if (itemCount > MAX_SIZE) MAX_SIZE else itemCount
        var i = 0
        while (i < itemCount) {
            val child = recycler.getViewForPosition(i)
            addView(child)
            measureChildWithExactlySize(child)
            if (i == 0) {
                val left = i * itemWidth
                layoutDecoratedWithMargins(child, left, 0, left + itemWidth, itemHeight)
                initAlphaVisible(child)
            } else if (i == MAX_SIZE - 1) {
                val left = (i - 1) * (itemWidth - Padding)
                layoutDecoratedWithMargins(child, left, 0, left + itemWidth, itemHeight)
                child.alpha = 0f
                child.scaleX = 0f
                child.scaleY = 0f
            } else {
                val left = i * (itemWidth - Padding)
                layoutDecoratedWithMargins(child, left, 0, left + itemWidth, itemHeight)
                initAlphaVisible(child)
            }
            i++
        }
    }

    /**
     * Views come back from the recycler still carrying the alpha and scale of an earlier animated
     * pass, so every fully shown child is reset explicitly.
     */
    protected fun initAlphaVisible(child: View) {
        child.alpha = 1f
        child.scaleX = 1f
        child.scaleY = 1f
    }

    private fun layoutWithAdd(recycler: RecyclerView.Recycler) {
        val itemCount = if (itemCount > MAX_SIZE) MAX_SIZE else itemCount
        var i = 0
        while (i < itemCount) {
            val child = recycler.getViewForPosition(i)
            addView(child)
            measureChildWithExactlySize(child)
            if (i == 0) {
                // Re-measures the new front item at progress times the full size, overriding the
                // exact measure just taken, so it grows from zero.
                child.measure(MeasureSpec.makeMeasureSpec((itemWidth * progress).toInt(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec((itemHeight * progress).toInt(), MeasureSpec.EXACTLY))
                val left = i * itemWidth
                layoutDecoratedWithMargins(child, left, 0, left + (progress * itemWidth).toInt(), itemHeight)
                child.alpha = progress
                child.scaleX = progress
                child.scaleY = progress
            } else if (i == MAX_SIZE - 1) {
                val left = (i - 1) * (itemWidth - Padding)
                layoutDecoratedWithMargins(child, left, 0, left + itemWidth, itemHeight)
                // The fourth item fades out in the third slot and ends in the same hidden state
                // the normal layout uses.
                child.alpha = 1 - progress
                child.scaleX = 1 - progress
                child.scaleY = 1 - progress
            } else {
                // Middle items slide right by one step as progress goes from 0 to 1: with a 39 px
                // step and progress 0.5, item 2 sits at 39 + 19 = 58.
                val left = (i - 1) * (itemWidth - Padding) + (progress * (itemWidth - Padding)).toInt()
                layoutDecoratedWithMargins(child, left, 0, left + itemWidth, itemHeight)
                initAlphaVisible(child)
            }
            i++
        }
    }

    private fun layoutWithRemove(recycler: RecyclerView.Recycler) { //fade out the item at removePosition and slide the following ones into its place
        val itemCount = if (itemCount > MAX_SIZE) MAX_SIZE else itemCount
        var i = 0
        while (i < itemCount) {
            val child = recycler.getViewForPosition(i)
            addView(child)
            measureChildWithExactlySize(child)
            // Items before removePosition keep their resting slots.
            if (i < removePosition) {
                val left = i * (itemWidth - Padding)
                layoutDecoratedWithMargins(child, left, 0, left + itemWidth, itemHeight)
                initAlphaVisible(child)
            } else if (i == removePosition) {
                val left = i * (itemWidth - Padding)
                layoutDecoratedWithMargins(child, left, 0, left + itemWidth, itemHeight)
                child.alpha = progress
                child.scaleX = progress
                child.scaleY = progress
            } else if (i == MAX_SIZE - 1) {
                val left = (i - 1) * (itemWidth - Padding)
                layoutDecoratedWithMargins(child, left, 0, left + itemWidth, itemHeight)
                child.alpha = 1 - progress
                child.scaleX = 1 - progress
                child.scaleY = 1 - progress
            } else {
                // Followers start at their own slot and end one step to the left: with a 39 px
                // step, item 2 at progress 0.5 sits at 78 - 19.5, which truncates to 58. The Float
                // term makes left a Float, hence the toInt calls.
                val left = i * (itemWidth - Padding) - (1 - progress) * (itemWidth - Padding)
                layoutDecoratedWithMargins(child, left.toInt(), 0, (itemWidth + left).toInt(), itemHeight)
                initAlphaVisible(child)
            }
            i++
        }
    }

    /**
     * Forces a fixed square size, ignoring the WRAP_CONTENT params from
     * generateDefaultLayoutParams.
     */
    private fun measureChildWithExactlySize(child: View) {
        child.measure(MeasureSpec.makeMeasureSpec(itemWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY))
    }

    fun animatorAdd() {
        val valueAnimator = ValueAnimator.ofFloat(0f, 1f)
        valueAnimator.interpolator = LinearInterpolator()
        valueAnimator.addUpdateListener { animation: ValueAnimator ->
            progress = animation.animatedValue as Float
            requestLayout()
            // Fires on the frame whose animated value equals the end value 1. The reset to NONE
            // and the second requestLayout then switch to the normal arrangement.
            if (progress == 1f) {
                if (callBack != null) {
                    callBack!!.addFinish()
                }
                operation = Operation.NONE
                requestLayout()
            }
        }
        valueAnimator.duration = 1000
        valueAnimator.start()
    }

    private fun animatorRemove() {
        val valueAnimator = ValueAnimator.ofFloat(1f, 0f)
        valueAnimator.interpolator = LinearInterpolator()
        valueAnimator.addUpdateListener { animation: ValueAnimator ->
            progress = animation.animatedValue as Float
            requestLayout()
            if (progress == 0f) {
                if (callBack != null) {
                    callBack!!.remove(removePosition)
                }
                // Restores full size so that the normal layout and the next removal both start
                // from progress 1.
                progress = 1f
                operation = Operation.NONE
                requestLayout()
            }
        }
        valueAnimator.duration = 1000
        valueAnimator.start()
    }

    /**
     * operation is stored before the animator starts, so the first frame's layout takes the
     * matching branch. NONE only stores the mode and starts nothing, and removePosition matters
     * only for REMOVE.
     */
    fun setAnimator(operation: Operation, removePosition: Int = 0) {
        this.operation = operation
        this.removePosition = removePosition
        if (operation == Operation.ADD) {
            animatorAdd()
        } else if (operation == Operation.REMOVE) {
            animatorRemove()
        }
    }

    companion object {
        private const val MAX_SIZE = 4
        private const val Padding = 15
    }
}
