/*
 * Renders a possibly null ExtractedTextRequest as one readable line for logs, or "null".
 */
package ext.android.view.inputmethod

import android.view.inputmethod.ExtractedTextRequest

fun ExtractedTextRequest?.toPrettyString() =
        this?.let { "ExtractedTextRequest{flags=${it.flags}, hintMaxChars=${it.hintMaxChars}, hintMaxLines=${it.hintMaxLines}, token=${it.token}}"}
                ?: "null"
