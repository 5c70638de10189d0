/*
 * Builds the intent that opens a personal notebook's note list and posts it on RxBus in a
 * HomeRxBusBean of type 0, with the given guid as notebookGuid.
 */
package com.obnevio.note.utils

import android.content.Intent
import com.evernote.util.Global
import com.obnevio.home.bean.HomeRxBusBean
import com.obnevio.rxbus.RxBus

object NoteIntentUtils{
    fun startHomeNoteListFragment(noteGuid: String, notebookName: String){
        val intent: Intent = Global.defaultAccount().notebooks().getViewPersonalNotebookIntent(noteGuid, notebookName)
        val bean = HomeRxBusBean()
        bean.type = 0
        bean.notebookGuid = noteGuid
        bean.intent = intent
        RxBus.getInstance().post(bean)
    }
}
