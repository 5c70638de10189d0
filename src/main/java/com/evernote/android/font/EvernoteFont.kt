/*
 * Lists the app's fonts. Each constant is either a bundled font resource or a system family name,
 * read from a string resource and combined with a style. getTypeface loads the typeface on its
 * first call while holding the constant's lock, then caches it, so later calls return the same
 * object. Any load failure is logged and replaced by the default typeface.
 */
package com.evernote.android.font

import android.content.Context
import android.graphics.Typeface

import androidx.annotation.FontRes
import androidx.annotation.StringRes
import androidx.core.content.res.ResourcesCompat

import com.evernote.android.fonts.R

import timber.log.Timber

/**
 * A fontRes of -1 means there is no bundled font, so the stringFontRes family is used instead.
 * Every constant sets one of the two.
 */
enum class EvernoteFont(
        @FontRes
        private val fontRes: Int = -1,
        @StringRes
        private val stringFontRes: Int = -1,
        private val style: Int = Typeface.NORMAL
) {

    PUCK(R.font.evernote_puck_regular),
    PUCK_LIGHT(R.font.evernote_puck_light),

    ROBOTO_REGULAR(stringFontRes = R.string.roboto_regular),
    ROBOTO_ITALIC(stringFontRes = R.string.roboto_regular, style = Typeface.ITALIC),
    ROBOTO_BOLD(stringFontRes = R.string.roboto_regular, style = Typeface.BOLD),
    ROBOTO_BOLD_ITALIC(stringFontRes = R.string.roboto_regular, style = Typeface.BOLD_ITALIC),

    ROBOTO_LIGHT(stringFontRes = R.string.roboto_light),
    ROBOTO_LIGHT_ITALIC(stringFontRes = R.string.roboto_light, style = Typeface.ITALIC),
    ROBOTO_THIN(stringFontRes = R.string.roboto_thin),
    ROBOTO_THIN_ITALIC(stringFontRes = R.string.roboto_thin, style = Typeface.ITALIC),

    ROBOTO_CONDENSED(stringFontRes = R.string.roboto_condensed),
    ROBOTO_CONDENSED_ITALIC(stringFontRes = R.string.roboto_condensed, style = Typeface.ITALIC),
    ROBOTO_CONDENSED_BOLD(stringFontRes = R.string.roboto_condensed, style = Typeface.BOLD),
    ROBOTO_CONDENSED_BOLD_ITALIC(stringFontRes = R.string.roboto_condensed, style = Typeface.BOLD_ITALIC),

    ROBOTO_BLACK(stringFontRes = R.string.roboto_black),
    ROBOTO_BLACK_ITALIC(stringFontRes = R.string.roboto_black, style = Typeface.ITALIC),

    ROBOTO_MEDIUM(stringFontRes = R.string.roboto_medium),
    ROBOTO_MEDIUM_ITALIC(stringFontRes = R.string.roboto_medium, style = Typeface.ITALIC),

    ;

    private var typeface: Typeface? = null

    fun getTypeface(context: Context): Typeface {
        if (typeface == null) {
            synchronized(this) {
                // A failure is also cached, as Typeface.DEFAULT, so loading is not retried.
                typeface = try {
                    when {
                        // getFont may return null, which also yields the default typeface.
                        fontRes >= 0 -> ResourcesCompat.getFont(context, fontRes) ?: Typeface.DEFAULT
                        else -> Typeface.create(context.getString(stringFontRes), style)
                    }
                } catch (error: Throwable) {
                    Timber.e(error)
                    Typeface.DEFAULT
                }
            }
        }
        return typeface!!
    }

}
