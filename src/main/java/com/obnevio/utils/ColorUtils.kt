/*
 * Resolves colors from the application context's resources; gray33 returns the gray_33 color
 * value.
 */
package com.obnevio.utils

import android.content.Context
import com.evernote.Evernote
import com.obnevio.everconnection.R

object ColorUtils {
    
    val context: Context
        get() = Evernote.getEvernoteApplicationContext()

    
    fun gray33(): Int {
        return context.resources.getColor(R.color.gray_33)
    }
}
