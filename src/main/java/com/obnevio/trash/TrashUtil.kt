/*
 * Opens the note list activity with a FILTER_BY extra of 15 when the current account is in
 * business context, and 14 otherwise. The class is set through the application context, but the
 * caller's context starts it.
 */
package com.obnevio.trash

import android.content.Context
import android.content.Intent
import com.evernote.Evernote
import com.evernote.ui.phone.NavigationManager
import com.evernote.util.Global

object TrashUtil {
    fun startTrashActivity(context: Context) {
        val intent = Intent()
        intent.setClass(Evernote.getEvernoteApplicationContext(), NavigationManager.NoteList.getActivityClass())
        val noteFilterId = if (Global.accountManager().account.isBusinessContext) 15 else 14
        intent.putExtra("FILTER_BY", noteFilterId)
        context.startActivity(intent)
    }
}
