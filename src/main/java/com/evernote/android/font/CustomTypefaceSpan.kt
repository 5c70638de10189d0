/*
 * A span that swaps in a given typeface for both drawing and measuring text. It fakes bold or
 * italic when the replaced font had a style the new one lacks.
 */
package com.evernote.android.font

import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import android.text.style.MetricAffectingSpan

class CustomTypefaceSpan(private val typeface: Typeface) : MetricAffectingSpan() {

    fun apply(paint: Paint) {
        val oldStyle = paint.typeface?.style ?: 0
        // These are the style bits the paint had but the new typeface lacks. For example, an old
        // BOLD_ITALIC with a new ITALIC leaves BOLD, which is then faked.
        val takeAway = oldStyle and typeface.style.inv()
        if (takeAway and Typeface.BOLD != 0) {
            paint.isFakeBoldText = true
        }
        if (takeAway and Typeface.ITALIC != 0) {
            paint.textSkewX = -0.25f
        }
        paint.typeface = typeface
    }

    override fun updateDrawState(paint: TextPaint) {
        apply(paint)
    }

    override fun updateMeasureState(paint: TextPaint) {
        apply(paint)
    }


}
