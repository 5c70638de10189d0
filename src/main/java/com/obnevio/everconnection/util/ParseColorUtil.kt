/*
 * Turns a color string into an ARGB int. An empty input uses a fixed hex default, and the app's
 * accent color is used when the format is unrecognized or parsing throws.
 */
package com.obnevio.everconnection.util

import android.graphics.Color
import android.text.TextUtils
import com.evernote.Evernote
import com.obnevio.everconnection.R

object ParseColorUtil {

    fun parseColor(bgGradientColor: String): Int {
        val colorStr = if (TextUtils.isEmpty(bgGradientColor)) {
            "#ff62c9ba"
        } else {
            bgGradientColor
        }
        return try {
            // Only a leading '#' or a case-sensitive "0x" is accepted, and "0xff62c9ba" is
            // rewritten to "#ff62c9ba" before parsing.
            if (colorStr[0] == '#') {
                //#开头
                Color.parseColor(colorStr)
            } else if (colorStr.startsWith("0x", false)) {
                //0x开头
                Color.parseColor(colorStr.replace("0x", "#", false))
            } else {
                Evernote.getEvernoteApplicationContext().resources.getColor(R.color.accent_green)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Evernote.getEvernoteApplicationContext().resources.getColor(R.color.accent_green)
        }
    }
}
