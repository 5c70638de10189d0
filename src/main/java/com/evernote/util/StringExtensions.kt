/*
 * Increments a trailing parenthesized number, or appends " (1)" when there is none.
 */
package com.evernote.util

import kotlin.text.RegexOption

import timber.log.Timber

// Given "abc (3)" return "abc (4)", "abc" return "abc (1)"
fun String.nextOrderedString(): String {
    var possible = this + " (1)"
    val pattern = "\\((\\d+)\\)$".toRegex(RegexOption.IGNORE_CASE)
    val match = pattern.find(this)
    if (match != null && match.groupValues.size == 2) {
        try {
            // A number too large for Int throws; it is logged and " (1)" is appended instead.
            val num = match.groupValues[1].toInt()
            possible = pattern.replace(this, "(${num + 1})")
        } catch (error: Throwable) {
            Timber.e(error)
        }
    }
    return possible
}
