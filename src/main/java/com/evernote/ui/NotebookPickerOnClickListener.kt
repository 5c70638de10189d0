/*
 * Receives the picked guid, or null when the selection is cleared.
 */
package com.evernote.ui

interface NotebookPickerOnClickListener {
    fun onClick(guid: String?)
}
