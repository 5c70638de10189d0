/*
 * Draws a filled pie wedge whose angle reflects currentProgress out of maxProgress, starting at
 * fromAngle. onMeasure fixes the bounding square, and onDraw recomputes the sweep on each draw.
 * Only the currentProgress setter triggers a redraw, so changes to colour, maximum or start angle
 * show at the next draw.
 */
package com.obnevio.everconnection.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import timber.log.Timber

class ProgressView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {
    private var progressColor: Int = 0xffff0000.toInt() //设置圆进度条填充颜色
    private var fromAngle = -90f
    private var maxProgress = 100  //设置总进度
    private val paint = Paint().apply {
        style = Paint.Style.FILL
        isAntiAlias = true
    }
    private var rectF: RectF

    var currentProgress: Int = 0
        set(value) {
            field = value
            invalidate()
        }

    init {

        rectF = RectF()
    }

    fun setMaxProgress(max: Int) {
        maxProgress = max
    }

    fun setProgressColor(color: Int) {
        progressColor = color
    }

    fun setStartAngle(angle: Float) {
        fromAngle = angle
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        paint.color = progressColor
        // For example, progress 25 of 100 gives 90 degrees; starting from -90, which is twelve
        // o'clock, the wedge runs clockwise to three o'clock.
        val sweepAngle = currentProgress * 360f / maxProgress
        Timber.i("onDraw: fromAngle = $fromAngle  sweepAngle = $sweepAngle")
        canvas.drawArc(rectF, fromAngle, sweepAngle, true, paint)

    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        // The radius comes from the larger side, so on a non-square view the square overflows the
        // shorter side: a 200x100 view yields the rect (0, -50, 200, 150).
        val radius = measuredHeight.coerceAtLeast(measuredWidth) / 2f
        val centerX = measuredWidth / 2f
        val centerY = measuredHeight / 2f
        rectF.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius)

    }


}
