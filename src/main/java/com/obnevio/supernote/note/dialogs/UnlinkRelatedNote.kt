/*
 * Menu option that sends a trace key and then unlinks the related note.
 */
package com.obnevio.supernote.note.dialogs

import com.obnevio.everconnection.R

object UnlinkRelatedNote:OptionOperation(
    R.string.unlink_related_note, {_,_note,_,trace-> trace?.invoke("associatednotes_bottom_cancel");_note?.unLink() }
) {
}
