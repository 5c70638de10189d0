/*
 * Calls the fragment's showKeyboard whenever the dialog it is attached to is dismissed, for any
 * reason.
 */
package com.obnevio.supernote.note

import android.content.DialogInterface

class InsertVideoDismissListener(private val fragment: SuperNoteFragment) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        fragment.showKeyboard()
    }
}
