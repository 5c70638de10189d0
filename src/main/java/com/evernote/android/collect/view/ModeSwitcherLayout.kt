/*
 * Draws a 2dp accent-colored bar under the first two children of a horizontal row and slides it
 * between them. Tapping a child sets selectedIndex, which runs an ObjectAnimator on the progress
 * property. Each progress change redraws, and onDraw places the bar by interpolating position and
 * width between the two children. The click listeners are attached lazily on the first access to
 * leftView or rightView, which onDraw triggers through startX and endX. The layout expects child 0
 * and child 1 to exist.
 */
package com.evernote.android.collect.view

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.LinearLayout
import androidx.annotation.Keep
import androidx.core.content.ContextCompat
import com.evernote.android.collect.R
import kotlin.LazyThreadSafetyMode
import kotlin.math.abs

class ModeSwitcherLayout : LinearLayout {
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Ranges from 0, with the bar under the left child, to 1, with the bar under the right child.
     * The getter and setter are kept because ObjectAnimator reaches this property by its name
     * through reflection.
     */
    @get:Keep
    @set:Keep
    var progress = 0f
        set(value) {
            if (value != field) {
                field = value
                invalidate()
            }
        }

    var tabSelectedListener: TabSelectedListener? = null

    var selectedIndex = 0
        set(value) {
            // When leftViewEnabled is false, all changes are ignored, whether they come from taps
            // or from direct assignment.
            if (field != value && leftViewEnabled) {
                field = value
                val to = if (value == 0) 0f else 1f

                // Duration scales with the remaining distance, so reversing mid-way stays
                // proportional: from progress 0.4 to 1 the diff is 0.6, giving 180 ms.
                val diff = abs(to - progress)
                // Cancelling first stops a running animation from fighting the new one over
                // progress.
                animator?.cancel()
                animator = ObjectAnimator.ofFloat(this, "progress", to).apply {
                    duration = (300 * diff).toLong()
                    interpolator = INTERPOLATOR
                    start()
                }
                // The listener fires as soon as the animation starts, not when it ends.
                tabSelectedListener?.tabSelected(value)
            }
        }
    private var animator: ObjectAnimator? = null

    var leftViewEnabled = true

    /**
     * X of the right child's left edge, assuming the left child sits at its left margin: margins
     * 8, 8, 8 and a left width of 100 give 124.
     */
    private val endX: Float
        get() {
            val leftParams = leftView.layoutParams as MarginLayoutParams
            val rightParams = rightView.layoutParams as MarginLayoutParams

            return (leftParams.leftMargin + leftParams.rightMargin + leftView.width + rightParams.leftMargin).toFloat()
        }

    private val startX: Float
        get() {
            val params = leftView.layoutParams as MarginLayoutParams
            return params.leftMargin.toFloat()
        }

    private val leftView by lazy(LazyThreadSafetyMode.NONE) {
        getChildAt(0).apply {
            setOnClickListener {
                selectedIndex = 0
            }
        }
    }

    private val rightView by lazy(LazyThreadSafetyMode.NONE) {
        getChildAt(1).apply {
            setOnClickListener {
                selectedIndex = 1
            }
        }
    }

    private val paint = Paint().apply {
        color = ContextCompat.getColor(context, R.color.accent_green)
        isAntiAlias = true
    }

    // dp
    private val tabHeight by lazy(LazyThreadSafetyMode.NONE) {
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, resources.displayMetrics)
    }

    init {
        // Without this, a LinearLayout with no background may skip onDraw, and the bar would never
        // appear.
        setWillNotDraw(false)

        orientation = HORIZONTAL
    }

    override fun onDraw(canvas: Canvas) {
        val startX = startX
        val endX = endX

        // With startX 8, endX 124 and progress 0.5, the bar starts at 66.
        val startLeft = startX + (endX - startX) * progress

        val startRight = startLeft + leftView.width
        // The bar's width moves from the left child's width to the right child's width: with
        // widths 100 and 60 at progress 0.5, endRight is 166 - 20 = 146.
        val endRight = startRight + (rightView.width - leftView.width) * progress

        canvas.drawRect(startLeft, height - tabHeight, endRight, height.toFloat(), paint)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    interface TabSelectedListener {
        fun tabSelected(index: Int)
    }
}

/**
 * One interpolator instance is shared by every layout's animations.
 */
private val INTERPOLATOR = AccelerateDecelerateInterpolator()

private const val SHIFT_TO_CENTER = false
