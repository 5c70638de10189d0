/*
 * Text view that draws its text fake-bold by switching its paint to FILL_AND_STROKE with a 1 pixel
 * stroke.
 */
package com.obnevio.supernote.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

class MediumBoldTextView : AppCompatTextView {
    constructor(context: Context) : super(context)
    constructor(context: Context, attributeSet: AttributeSet?) : super(context, attributeSet)
    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr)

    /**
     * Set just before every draw, so the heavier stroke is in place whenever the text renders.
     */
    override fun onDraw(canvas: Canvas?) {
        paint.apply {
            strokeWidth = 1f
            style = Paint.Style.FILL_AND_STROKE
        }
        super.onDraw(canvas)
    }
}
