/*
 * A FrameLayout that claims every touch reaching its own onTouchEvent. It gets a default
 * background color only when none was set from XML or style.
 */
package com.obnevio.supernote.views

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout

/**
 * A translucent cover shown over the note screen while a smart table is being formatted: it dims what is under
 * it and takes the touches, so that only the table controls can be used. Hidden (GONE) otherwise.
 */
class SmartTableMaskView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Runs after the superclass constructor has applied attributes, so a background from layout
     * XML is kept.
     */
    init {
        if (background == null) {
            setBackgroundColor(MASK_COLOR)
        }
    }

    /**
     * Returning true consumes the touch, so views underneath get nothing; children of this layout
     * are still offered touches first.
     */
    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean = true

    private companion object {
        const val MASK_COLOR = 0x33000000
    }
}
