/*
 * Overrides onTouchEvent to shift the single child with translationX, instead of scrolling, when a
 * drag pushes past either scroll end. lastX is the only touch state: it is set on down and updated
 * on every move. On release or cancel the child animates back to zero, and all other events go to
 * HorizontalScrollView.
 */
package com.obnevio.common.views

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.HorizontalScrollView

/**
 * A horizontal scroll view that can be pulled past its ends by a fraction of the drag, and springs back to the
 * nearest end when released.
 */
class ReboundHorizontalScrollView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : HorizontalScrollView(context, attrs, defStyleAttr) {

    private var lastX = 0f

    init {
        // Turning off the platform over-scroll effect and the scroll bar leaves the translation as
        // the only edge feedback.
        overScrollMode = OVER_SCROLL_NEVER
        isHorizontalScrollBarEnabled = false
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        val child = getChildAt(0) ?: return super.onTouchEvent(ev)
        val maxScroll = (child.width - width).coerceAtLeast(0)
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> lastX = ev.x
            MotionEvent.ACTION_MOVE -> {
                val dx = lastX - ev.x
                lastX = ev.x
                // dx is positive when the finger moves left. The drag counts as outside when the
                // child is already shifted, or when it pushes past the left end (dx < 0) or the
                // right end (dx > 0).
                val outside = child.translationX != 0f || (scrollX <= 0 && dx < 0) || (scrollX >= maxScroll && dx > 0)
                if (outside) {
                    // past an end: the content follows the finger at a third of the drag
                    val lower = if (child.translationX > 0f) 0f else -width / 3f
                    val upper = if (child.translationX < 0f) 0f else width / 3f
                    child.translationX = (child.translationX - dx / 3).coerceIn(lower, upper)
                    return true
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (child.translationX != 0f) {
                    child.animate().translationX(0f).setDuration(REBOUND_DURATION_MS).start()
                }
            }
        }
        return super.onTouchEvent(ev)
    }

    private companion object {
        const val REBOUND_DURATION_MS = 250L
    }
}
