/*
 * Menu option for a block-menu event: it sends a trace key for callout and code blocks, then opens
 * a style-switching dialog for the note at the block's position.
 */
package com.obnevio.supernote.note.dialogs

import com.evernote.android.ce.event.ShowBlockMenuEvent
import com.obnevio.everconnection.R
import com.obnevio.supernote.enums.BlockType
import com.obnevio.supernote.views.SwitchStyleDialog

object SwitchStyle:OptionOperation(
    R.string.switch_style, {_fragment,_note,_event,trace->
        if (_event is ShowBlockMenuEvent) {
            // Other block types send no trace key but still open the dialog.
            when(BlockType.getBlockType(_event.blockType)){
                BlockType.CALLOUT ->trace?.invoke("callout_bottom_change")
                BlockType.CODE_BLOCK ->trace?.invoke("codeblock_bottom_change")
                else -> {}
            }
            // No dialog opens when there is no fragment.
            _fragment?.let {
                SwitchStyleDialog(
                    it.context!!,
                    _note,
                    _event.pos,
                    BlockType.getBlockType(_event.blockType)
                ).show()
            }
        }
    }) {
}
