/*
 * Shared editor-bar colors, resolved once on first access of the object; getColor returns green
 * when checked.
 */
package com.obnevio.supernote.constant

import android.content.Context
import android.graphics.Color
import com.evernote.Evernote
import com.obnevio.everconnection.R

object SuperNoteConstants {

    @JvmField
    val colorBlack: Int
    @JvmField
    val colorGreen: Int
    var bottomBarHeight = 0


    init {
        colorGreen = Color.parseColor("#00BF66")

        colorBlack = Evernote.getEvernoteApplicationContext().resources.getColor(R.color.supernote_edit_bar_icon)
    }


    /**
     * The unchecked color is re-read from the given context's resources each call, not taken from
     * colorBlack.
     */
    fun getColor(context: Context, isCheck: Boolean): Int{
        return if (isCheck) colorGreen else context.resources.getColor(R.color.supernote_edit_bar_icon)
    }
}
