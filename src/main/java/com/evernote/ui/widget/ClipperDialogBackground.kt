/*
 * Draws a speech-bubble background behind its children: a rounded rectangle filled with the theme
 * background colour and outlined in the divider colour, with a pointer centred at the bottom.
 * Bottom padding equal to the pointer height keeps children out of the pointer area.
 * setWillNotDraw(false) is required so that onDraw runs for this FrameLayout.
 */
package com.evernote.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.FrameLayout
import com.obnevio.album.R
import ext.android.content.getThemeColor

class ClipperDialogBackground @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null,
        defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * This is 20dp in pixels. It serves as the bottom padding, the pointer's height band and half
     * the pointer's base width.
     */
    private val triangleSize = (context.resources.displayMetrics.density * 20).toInt()
    private val cornerRadius = 32f
    private val offset = 8f
    private val shadowPaint = Paint().apply {
        color = context.getThemeColor(R.attr.dividerPrimary)
        style = Paint.Style.STROKE
        strokeWidth = 3f
    }
    private val dialogPaint = Paint().apply {
        color = context.getThemeColor(R.attr.bgPrimary)
        style = Paint.Style.FILL
    }

    init {
        setPadding(0, 0, 0, triangleSize)
        setWillNotDraw(false)
    }

    private fun drawBackground(canvas: Canvas) {

        val rect = RectF(offset, offset, canvas.width - offset,
                canvas.height - triangleSize - offset)
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, dialogPaint)
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, shadowPaint)

        val center = (width / 2).toFloat()
        // The pointer's base starts 2 px above the rectangle's bottom edge. For example, density 2
        // and height 300 give a rectangle bottom of 252, a base at 250 and a tip at 292.
        val triangleLeft = canvas.height - triangleSize - offset - 2
        val triangleCenter = canvas.height - offset
        // The path is left open, so the stroke draws only the two slanted sides. The fill, drawn
        // after the rectangle's outline, paints over that outline along most of the pointer's
        // base.
        val triangle = Path()
        triangle.apply {
            triangle.moveTo(center + triangleSize, triangleLeft.toFloat())
            triangle.lineTo(center, triangleCenter)
            triangle.lineTo(center - triangleSize, triangleLeft.toFloat())
        }
        canvas.drawPath(triangle, dialogPaint)
        canvas.drawPath(triangle, shadowPaint)

    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        drawBackground(canvas)
    }

}
