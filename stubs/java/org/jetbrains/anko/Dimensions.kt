// Stand-in for Anko Commons' dimension helpers (org.jetbrains.anko).
@file:JvmName("Dimensions")

package org.jetbrains.anko

import android.content.Context
import android.view.View

/** Converts [value] in dp to pixels for this context's display. */
fun Context.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()

fun Context.dip(value: Float): Int = (value * resources.displayMetrics.density).toInt()

fun View.dip(value: Int): Int = context.dip(value)

fun View.dip(value: Float): Int = context.dip(value)
