/*
 * Builds a block's option menu as an AlertDialog. The first overload takes an Options entry and
 * passes its list on with no tracking callback. The second puts a list of OptionOperation into an
 * OptionDialogAdapter and sends each tap back to that operation's optionClick, along with the
 * fragment, dispatcher, event and callback given here.
 */
package com.obnevio.supernote.note.dialogs

import androidx.appcompat.app.AlertDialog
import com.evernote.android.ce.event.CeEvent
import com.evernote.util.DialogUtil
import com.obnevio.note.composer.richtext.ce.CeCommandDispatcher
import com.obnevio.supernote.note.SuperNoteFragment

class OptionDialog {
    fun createOptionDialog(
        fragment: SuperNoteFragment,
        options: Options,
        dispatcher: CeCommandDispatcher?,
        ceEvent: CeEvent?
    ): AlertDialog = createOptionDialog(fragment, options.options, dispatcher, ceEvent, null)

    fun createOptionDialog(
        fragment: SuperNoteFragment,
        options: List<OptionOperation>,
        dispatcher: CeCommandDispatcher?,
        ceEvent: CeEvent?,
        trackerCallback: ((key: String) -> Unit)? = null
    ): AlertDialog
    {
        return DialogUtil.getENAlertDialogBuilder(fragment.context)
            .setAdapter(OptionDialogAdapter(fragment.context, options)) { dialogInterface, position ->
                if (options[position].enable) {
                    // 选项点击后收起
                    options[position].optionClick(fragment, dispatcher, ceEvent, trackerCallback)
                    // The dialog is cancelled only after optionClick returns, so the action runs
                    // before the menu closes. A tap on a disabled row skips both, and the menu
                    // stays open.
                    dialogInterface.cancel()
                }
            }.setOnCancelListener {
                it.cancel()
            }.create()
    }
}
