/*
 * Shows the code block language picker: constructOptions turns the event's languages into dialog
 * options, and handle hands them to a SuperNoteFragment. Running an option calls refresh, if
 * given, with the codeblock_bottom_language key, then has the dispatcher, if given, set that
 * language's alias on the code block at the event's position.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.ShowLanguageSelectMenuEvent
import com.obnevio.supernote.note.SuperNoteFragment
import com.obnevio.supernote.note.dialogs.OptionOperation

class ShowLanguageSelectMenuEventHandler : CeEventHandler {
    override fun canHandle(ceEvent: CeEvent): Boolean = ceEvent is ShowLanguageSelectMenuEvent

    fun constructOptions(ceEvent: ShowLanguageSelectMenuEvent): ArrayList<OptionOperation> {
        val options = arrayListOf<OptionOperation>()
        ceEvent.languages.forEachIndexed { index, language ->
            val option = OptionOperation(language.name) { note, dispatcher, event, refresh ->
                refresh?.invoke("codeblock_bottom_language")
                dispatcher?.selectLanguageForCodeBlock(ceEvent.pos, language.alias)
            }
            // Only the entry at the event's index is selected, so index 2 marks the third language
            // and an out-of-range index marks none.
            option.selected = (index == ceEvent.index)
            options.add(option)
        }
        return options
    }

    override fun handle(ceEvent: CeEvent, context: CeEventContext) {
        if (ceEvent is ShowLanguageSelectMenuEvent) {
            if (context.editNoteFragment is SuperNoteFragment) {
                val options = constructOptions(ceEvent)
                context.editNoteFragment.showOptionDialog(options, ceEvent)
            }
        }
    }
}
