/*
 * Scales an image so that its height exactly fills the view and centers it horizontally, cropping
 * whatever overflows on the left and right.
 */
package com.obnevio.mine.view

import android.content.Context
import android.graphics.Matrix
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.ImageView

class FixedYCropXImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ImageView(context, attrs, defStyleAttr) {
    private val drawableRect = RectF(0f, 0f, 0f, 0f)
    private val viewRect = RectF(0f, 0f, 0f, 0f)
    private val matrix = Matrix()

    init {
        // The MATRIX scale type makes the view draw with the imageMatrix computed in onMeasure.
        super.setScaleType(ScaleType.MATRIX)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        val drawable = drawable ?: return
        val vW = measuredWidth.toFloat()
        val vH = measuredHeight.toFloat()
        val dW = drawable.intrinsicWidth.toFloat()
        val dH = drawable.intrinsicHeight.toFloat()
        drawableRect.set(0f, 0f, dW, dH)
        // Example: a 100x200 view and a 100x100 drawable give newW 200 and a target rect from x
        // -50 to 150, so 50px are trimmed on each side.
        val newW = vH / dH * dW
        viewRect.set(vW / 2f - newW / 2, 0f, vW / 2f + newW / 2, vH)
        // viewRect keeps the drawable's aspect ratio, so CENTER maps it exactly.
        matrix.setRectToRect(drawableRect, viewRect, Matrix.ScaleToFit.CENTER)
        imageMatrix = matrix
        requestLayout()
    }
}
