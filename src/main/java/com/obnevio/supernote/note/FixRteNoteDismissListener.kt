/*
 * Calls the fragment's remoteRteNoteYDocAndSetupCe whenever the dialog is dismissed, whatever
 * closed it.
 */
package com.obnevio.supernote.note

import android.content.DialogInterface

class FixRteNoteDismissListener(private val fragment: SuperNoteFragment) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        fragment.remoteRteNoteYDocAndSetupCe()
    }
}
