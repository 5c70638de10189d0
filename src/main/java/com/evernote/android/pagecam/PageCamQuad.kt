/*
 * Represents a detected page as four corner points plus a confidence level and a type, and reuses
 * instances through a shared pool. obtain takes a pooled quad or creates one, then overwrites
 * every field, so a quad passed to recycle must no longer be used by its caller. The bounding box
 * edges come from the min and max of the corners and feed width, height and the center. getArray
 * and setFromArray share one ten-int layout: confLevel, type, then the corners in the order
 * top-left, top-right, bottom-right, bottom-left.
 */
package com.evernote.android.pagecam

import android.graphics.Point
import android.view.View

data class PageCamQuad(
        var confLevel: Int,
        var type: Int = 0,
        var topLeftX: Int,
        var topLeftY: Int,
        var topRightX: Int,
        var topRightY: Int,
        var bottomLeftX: Int,
        var bottomLeftY: Int,
        var bottomRightX: Int,
        var bottomRightY: Int) {

    companion object {

        @JvmField
        val INVALID = PageCamQuad.obtain()

        @JvmStatic
        @JvmOverloads
        fun obtain(confLevel: Int = 0, type: Int = 0, topLeftX: Int = 0, topLeftY: Int = 0,
                   topRightX: Int = 0, topRightY: Int = 0, bottomLeftX: Int = 0,
                   bottomLeftY: Int = 0, bottomRightX: Int = 0, bottomRightY: Int = 0): PageCamQuad {
            // acquire returns null when the pool holds no released quads, so a fresh instance is
            // created.
            var quad = POOL_QUAD.acquire()
            if (quad == null) {
                quad = PageCamQuad(0, 0, 0, 0, 0, 0, 0, 0, 0, 0)
            }
            quad.confLevel = confLevel
            quad.bottomLeftX = bottomLeftX
            quad.bottomLeftY = bottomLeftY
            quad.bottomRightX = bottomRightX
            quad.bottomRightY = bottomRightY
            quad.topLeftX = topLeftX
            quad.topLeftY = topLeftY
            quad.topRightX = topRightX
            quad.topRightY = topRightY
            quad.type = type

            return quad
        }
    }

    fun getQuadCenter(point: Point?): Point {
        return getQuadCenter(left, top, right, bottom, point)
    }

    fun getQuadCenter(left: Int, top: Int, right: Int, bottom: Int, point: Point?): Point {
        // Reuses the caller's Point when one is given, so no new object is allocated.
        val quadCenter = point ?: Point()

        // Integer division truncates: left 10 and right 31 give 10 + 21 / 2 = 20.
        val x = left + (right - left) / 2
        val y = top + (bottom - top) / 2

        quadCenter.set(x, y)
        return quadCenter
    }

    @JvmOverloads
    fun isValidQuad(view: View? = null): Boolean {
        // Valid needs a positive confidence, at least one non-zero coordinate, and bottomLeftX
        // differing from at least one other corner's x, so a quad whose corners all share one x
        // fails.
        var isValidQuad = (confLevel > 0 &&
                (bottomLeftX != 0 || bottomLeftY != 0 || bottomRightX != 0 || bottomRightY != 0 || topLeftX != 0 || topLeftY != 0 || topRightX != 0 || topRightY != 0)
                && (bottomLeftX != bottomRightX || bottomLeftX != topLeftX || bottomLeftX != topRightX))

        // A quad covering exactly the whole view is not treated as a detected page
        if (isValidQuad && view != null && topLeftX == 0 && topLeftY == 0 && topRightX == view.width && topRightY == 0 && bottomLeftX == 0 && bottomLeftY == view.height && bottomRightX == view.width && bottomRightY == view.height) {
            isValidQuad = false
        }
        return isValidQuad
    }

    val right: Int
        get() = max(bottomLeftX, bottomRightX, topLeftX, topRightX)

    val bottom: Int
        get() = max(bottomLeftY, bottomRightY, topLeftY, topRightY)

    val left: Int
        get() = min(bottomLeftX, bottomRightX, topLeftX, topRightX)

    val top: Int
        get() = min(bottomLeftY, bottomRightY, topLeftY, topRightY)

    fun max(first: Int, second: Int, third: Int, fourth: Int): Int {
        return Math.max(Math.max(first, second), Math.max(third, fourth))
    }

    fun min(first: Int, second: Int, third: Int, fourth: Int): Int {
        return Math.min(Math.min(first, second), Math.min(third, fourth))
    }

    val height: Int
        get() = bottom - top

    val width: Int
        get() = right - left

    fun getArray(): IntArray {
        // setFromArray reads the same indices, so the two must change together.
        return intArrayOf(confLevel, type, topLeftX, topLeftY, topRightX, topRightY, bottomRightX, bottomRightY, bottomLeftX, bottomLeftY)
    }

    fun setFromArray(array: IntArray) {
        // Arrays shorter than ten elements throw here, and fields set before the failing index
        // keep their new values.
        confLevel = array.get(0)
        type = array.get(1)
        topLeftX = array.get(2)
        topLeftY = array.get(3)
        topRightX = array.get(4)
        topRightY = array.get(5)
        bottomRightX = array.get(6)
        bottomRightY = array.get(7)
        bottomLeftX = array.get(8)
        bottomLeftY = array.get(9)
    }

    fun recycle() {
        // INVALID is a shared constant, and pooling it would let obtain overwrite its zeros.
        if (this !== PageCamQuad.INVALID) {
            POOL_QUAD.release(this)
        }
    }
}
