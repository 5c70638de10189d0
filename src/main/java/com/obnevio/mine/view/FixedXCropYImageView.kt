/*
 * Scales an image so that its width exactly fills the view and centers it vertically, cropping
 * whatever overflows at the top and bottom.
 */
package com.obnevio.mine.view

import android.content.Context
import android.graphics.Matrix
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.ImageView

class FixedXCropYImageView @JvmOverloads constructor(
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
        // Example: a 200x100 view and a 100x100 drawable give newH 200 and a target rect from y
        // -50 to 150, so 50px are cut from the top and from the bottom.
        val newH = vW / dW * dH
        viewRect.set(0f, vH / 2 - newH / 2, vW, vH / 2 + newH / 2)
        // viewRect keeps the drawable's aspect ratio, so CENTER maps it exactly.
        matrix.setRectToRect(drawableRect, viewRect, Matrix.ScaleToFit.CENTER)
        imageMatrix = matrix
        requestLayout()
    }
}
