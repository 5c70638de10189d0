/*
 * Replaces a newline in edited text with the replacement, a space by default. Each replace
 * triggers afterTextChanged again until no newline remains.
 */
package com.evernote.ui

import android.text.Editable
import com.evernote.ui.widget.BaseTextWatcher

class DisallowNewLineTextWatcher(val replacement: CharSequence = " ") : BaseTextWatcher() {
    override fun afterTextChanged(editable: Editable) {
        val i = editable.indexOf('\n')
        if (i >= 0) {
            editable.replace(i, i + 1, replacement)
        }
    }
}
