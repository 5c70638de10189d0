@file:JvmName("BitmapKt")

package ext.android.graphics

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.RectF
import java.io.ByteArrayOutputStream

/**
 * Compresses this [Bitmap] into a new in-memory byte array using [format] so save it and [quality].
 *
 * @param format The format of the compressed image.
 * @param quality Hint to the compressor, 0-100. 0 meaning compress for small size, 100 meaning
 * compress for max quality. Some formats, like PNG which is lossless, will ignore the quality
 * setting.
 *
 * @see Bitmap.compress
 */
fun Bitmap.compressToByteArray(
    format: Bitmap.CompressFormat,
    quality: Int
): ByteArray = ByteArrayOutputStream().use {
    // The bytes are read only after compress has written the whole image into the stream.
    compress(format, quality, it)
    it.toByteArray()
}

/**
 * Rotates this [Bitmap] by [degrees] quantity.
 *
 * @param degrees amount to rotate this bitmap.
 *
 * @return new rotated bitmap.
 */
fun Bitmap.rotate(degrees: Float): Bitmap = Matrix().run {
    postRotate(degrees)
    // The matrix is applied over the full bitmap with filtering on. A 90 degree turn of a 200x100
    // bitmap yields a 100x200 bitmap.
    Bitmap.createBitmap(this@rotate, 0, 0, width, height, this, true)
}

/**
 * Rounds corners of this [Bitmap] with [radius] and applying it to [roundTopCorners] and
 * [roundBottomCorners] flags.
 *
 * @param radius amount to round corners of this bitmap.
 * @param roundTopCorners flag to apply rounding to top corners.
 * @param roundBottomCorners flag to apply rounding to bottom corners.
 *
 * @return new bitmap with rounded corners.
 */
@JvmOverloads
fun Bitmap.roundCorners(
    radius: Int,
    roundTopCorners: Boolean = true,
    roundBottomCorners: Boolean = true
): Bitmap {
    require(radius >= 0) { "Radius should not be negative" }

    // Return same bitmap if not rounding corners
    if (!roundTopCorners && !roundBottomCorners) return this

    val outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(outputBitmap)
    val paint = Paint().apply {
        color = 0xFF_42_42_42.toInt()
    }
    val rect = RectF(0F, 0F, width.toFloat(), height.toFloat())

    // This shape only serves as a mask. With SRC_IN below, source pixels survive only where it was
    // drawn.
    canvas.drawRoundRect(rect, radius.toFloat(), radius.toFloat(), paint)

    if (!roundBottomCorners) {
        // Squares off the bottom corners by filling from y = radius to the bottom, e.g. 10..100
        // for height 100 and radius 10.
        canvas.drawRect(0f, radius.toFloat(), width.toFloat(), height.toFloat(), paint)
    }

    if (!roundTopCorners) {
        // Squares off the top corners by filling y from 0 to height - radius, e.g. 0..90 for
        // height 100 and radius 10.
        canvas.drawRect(0f, 0f, width.toFloat(), (height - radius).toFloat(), paint)
    }

    // The mask must be complete before this mode is set, or the bitmap would be drawn over
    // unmasked areas.
    paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
    canvas.drawBitmap(this, null, rect, paint)

    return outputBitmap
}
