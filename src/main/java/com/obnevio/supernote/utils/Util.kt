package com.obnevio.supernote.utils

import android.graphics.Color
import kotlin.math.roundToInt

object Util {

    /**
     * Keeps what lies between the opening parenthesis and the last character: "rgb(1, 2, 3)" gives "1,2,3", then
     * Color.rgb(1, 2, 3).
     */
    fun foreColorFormat(rgb: String): Int {
        val target = try {
            rgb.subSequence(rgb.indexOf('(') + 1, rgb.length - 1)
        } catch (t: Throwable) {
            null
        } ?: ""
        val splits = (if (target.contains(" ")) {
            target.replace("\\s".toRegex(), "")
        } else {
            target
        }).split(",")
        return when (splits.size) {
            // With four parts, the last is alpha, given as a fraction from 0 to 1.
            4 -> Color.argb(
                (splits[3].toFloat() * 255).roundToInt(),
                splits[0].toInt(),
                splits[1].toInt(),
                splits[2].toInt()
            )
            3 -> Color.rgb(
                splits[0].toInt(),
                splits[1].toInt(),
                splits[2].toInt()
            )
            else -> -1
        }
    }

}
