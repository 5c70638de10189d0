/*
 * A Drawable that renders one string in one of the app's fonts, scaled to fill its bounds and
 * centred in them. Changing the text or the size cap invalidates it, so the next draw measures
 * again.
 */
package com.evernote.android.font

import android.content.Context
import android.graphics.Canvas
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.drawable.Drawable

class TextDrawable(context: Context, font: EvernoteFont, text: String, color: Int) : Drawable() {

    var text: String = text
        set(value) {
            field = value
            invalidateSelf()
        }

    // Upper bound for the text size, which otherwise follows the smaller bounds dimension.
    var maxSize: Int = Int.MAX_VALUE
        set(value) {
            field = value
            invalidateSelf()
        }

    private val paint: Paint

    init {
        paint = Paint()
        paint.isAntiAlias = true
        paint.typeface = font.getTypeface(context)
        paint.textAlign = Paint.Align.LEFT
        paint.color = color
    }


    override fun draw(canvas: Canvas) {
        val bounds = bounds
        val w = bounds.width()
        val h = bounds.height()
        // The text size equals the smaller side of the bounds, capped by maxSize. For example,
        // bounds of 48x32 with the default cap give 32.
        paint.textSize = Math.min(Math.min(w, h), maxSize).toFloat()
        val textBounds = textBounds
        paint.getTextBounds(text, 0, text.length, textBounds)
        // Subtracting the measured glyph box offsets centres the ink rather than the pen origin.
        // For example, a box from left 2 to 22 in bounds 48 wide gives x = 24 - 10 - 2 = 12.
        val xPos = w / 2.0f - textBounds.width() / 2.0f - textBounds.left
        val yPos = h / 2.0f + textBounds.height() / 2.0f - textBounds.bottom
        canvas.drawText(text, xPos, yPos, paint)

    }

    override fun setAlpha(alpha: Int) {
        paint.alpha = alpha
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        paint.colorFilter = colorFilter
    }

    override fun getOpacity() = PixelFormat.TRANSPARENT

    private val textBounds = Rect()

}
