/*
 * Single-method callback that hands an implementer a file URL.
 */
package com.evernote.android.ce.dynamicEditor

interface RefreshEditorListener {
    fun onRefresh(fileUrl: String)
}
