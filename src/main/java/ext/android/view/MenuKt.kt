/*
 * Recolors a menu item's title by turning it into a SpannableString, stripping every span on it,
 * then covering the whole text with a single foreground color span.
 */
@file:JvmName("MenuKt")

package ext.android.view

import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.MenuItem
import androidx.annotation.ColorInt

/**
 * Changes the color of the title.
 *
 * @param color color to apply.
 */
fun MenuItem.setTitleColor(@ColorInt color: Int) {
    if (this.title !is SpannableString)
        this.title = SpannableString(this.toString())
    val appendedSpannableTitle = this.title as SpannableString
    val spansToRemove = appendedSpannableTitle.getSpans(
        0,
        appendedSpannableTitle.length, Any::class.java
    )
    // Clearing first means repeated calls leave only the latest color, though any other styling
    // spans on the title are dropped too.
    for (span in spansToRemove) {
        appendedSpannableTitle.removeSpan(span)
    }
    appendedSpannableTitle.setSpan(
        ForegroundColorSpan(color), 0, appendedSpannableTitle.length, 0
    )
}
