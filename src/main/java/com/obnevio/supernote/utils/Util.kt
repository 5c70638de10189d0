package com.obnevio.supernote.utils

import android.graphics.Color

object Util {

    /**
     * Drops the first four characters and the last one: "rgb(1, 2, 3)" gives "1,2,3", then
     * Color.rgb(1, 2, 3).
     */
    fun foreColorFormat(rgb: String): Int {
        val target = try {
            rgb.subSequence(4, rgb.length - 1)
        } catch (t: Throwable) {
            null
        } ?: ""
        val splits = (if (target.contains(" ")) {
            target.replace("\\s".toRegex(), "")
        } else {
            target
        }).split(",")
        return when (splits.size) {
            // With four parts, the first is alpha.
            4 -> Color.argb(
                splits[0].toInt(),
                splits[1].toInt(),
                splits[2].toInt(),
                splits[3].toInt()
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
