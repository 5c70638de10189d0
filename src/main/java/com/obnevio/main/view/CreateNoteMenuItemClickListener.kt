/*
 * Handles the two choices of a handwriting-note dialog. Either choice clears
 * HANDWRITING_FIRST_SHOW, stores whether the Huawei pen kit is enabled and applies that to
 * PenkitUtils. It then logs a tracking event labelled with the choice and asks mainTabView for the
 * note intent of item and menuItem.
 */
package com.obnevio.main.view

import android.view.View
import com.evernote.Pref
import com.evernote.client.tracker.GATracker
import com.evernote.eninkcontrol.store.PenkitUtils
import com.evernote.ui.skittles.NoteType
import com.evernote.util.DialogUtil

class CreateNoteMenuItemClickListener(
    val mainTabView: MainTabView,
    val item: NoteType,
    val menuItem: View) : DialogUtil.OnItemClickListener {

    override fun onPenKitClick() {
        //新建华为笔记
        Pref.HANDWRITING_FIRST_SHOW.setValue(false)
        Pref.HUAWEI_PENKIT_ENABLE.setValue(true)
        // Reads back the preference just written, so PenkitUtils receives true here.
        PenkitUtils.setEnabledPenKit(Pref.HUAWEI_PENKIT_ENABLE.getValue())
        GATracker.trackEvent("handwriting", "create_handwriting_note", "huawei", 0L)
        mainTabView.getNoteIntent(item, menuItem)
    }

    override fun onObneVioClick() {
        //新建印象笔记
        Pref.HANDWRITING_FIRST_SHOW.setValue(false)
        Pref.HUAWEI_PENKIT_ENABLE.setValue(false)
        // Reads back the preference just written, so PenkitUtils receives false here.
        PenkitUtils.setEnabledPenKit(Pref.HUAWEI_PENKIT_ENABLE.getValue())
        GATracker.trackEvent("handwriting", "create_handwriting_note", "obnevio", 0L)
        mainTabView.getNoteIntent(item, menuItem)
    }
}
