/*
 * Gives the view the theme's borderless selectable background, a ripple not clipped to the view's
 * bounds.
 */
@file:JvmName("ViewKt")

package com.evernote.ui.ex

import android.util.TypedValue
import android.view.View

fun View.addCircleRipple() {
    val outValue = TypedValue()
    context.theme.resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, outValue, true)
    setBackgroundResource(outValue.resourceId)
}
