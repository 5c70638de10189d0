/*
 * Formats a possibly null ExtractedText as one line for logging, showing its text, selection,
 * offsets and flags.
 */
package ext.android.view.inputmethod

import android.view.inputmethod.ExtractedText

/**
 * A null receiver gives the literal string "null" instead of throwing.
 */
fun ExtractedText?.toPrettyString() =
    this?.let { "ExtractedText{text=${it.text}, selectionStart=${it.selectionStart}, selectionEnd=${it.selectionEnd}, partialStartOffset=${it.partialStartOffset}, partialEndOffset=${it.partialEndOffset}, startOffset=${it.startOffset}, flags=${it.flags}}"}
            ?: "null"
