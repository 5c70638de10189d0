/*
 * FrameLayout that paints a white rounded rectangle with a soft dark shadow behind its children.
 * The shadow's blur radius also sets the padding, so the rectangle sits inset by that amount and
 * the blur falls inside the padding.
 */
package com.obnevio.everconnection.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.FrameLayout

/**
 * A container (used as a button) that draws a soft rounded shadow around its content. The padding leaves room
 * for the shadow; the whole layout is the click target.
 */
class YXShadowLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val density = resources.displayMetrics.density
    /**
     * 4 dp and 8 dp are converted to pixels; at density 2.0 the blur is 8 px, and so is the
     * padding.
     */
    private val shadowRadius = 4 * density
    private val cornerRadius = 8 * density
    private val shadowRect = RectF()
    private val shadowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        // The shadow is drawn half the blur radius (2 dp) lower than the rectangle, in translucent
        // black.
        setShadowLayer(shadowRadius, 0f, shadowRadius / 2, SHADOW_COLOR)
    }

    init {
        // The shadow layer is drawn only in software.
        setLayerType(LAYER_TYPE_SOFTWARE, null)
        // ViewGroups skip onDraw by default; without this the rectangle and its shadow would never
        // be painted.
        setWillNotDraw(false)
        val padding = shadowRadius.toInt()
        // This replaces any padding given in XML, because init runs after the View constructor has
        // applied the attributes.
        setPadding(padding, padding, padding, padding)
        isClickable = true
    }

    override fun onDraw(canvas: Canvas) {
        shadowRect.set(
            paddingLeft.toFloat(), paddingTop.toFloat(),
            (width - paddingRight).toFloat(), (height - paddingBottom).toFloat()
        )
        canvas.drawRoundRect(shadowRect, cornerRadius, cornerRadius, shadowPaint)
        // The rectangle is drawn first so that the children appear on top of it.
        super.onDraw(canvas)
    }

    private companion object {
        const val SHADOW_COLOR = 0x1A000000
    }
}
