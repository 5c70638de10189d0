/*
 * Button handler that only dismisses the dialog, whichever button was pressed.
 */
package com.obnevio.supernote.note

import android.content.DialogInterface

object FixRteNoteCancelListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
