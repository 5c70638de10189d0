/*
 * Wires click listeners onto the block-insert buttons found in the given view, routing each to a
 * CeCommandDispatcher command or to the caller. Most handlers report a tracking key through
 * trackDataCallback, then call block with null for inserts done by the editor. File, photo and
 * handwriting buttons instead pass an attachment type to block and leave the work to the caller. A
 * null dispatcher stops setup before any listener is set.
 */
package com.obnevio.supernote.listener

import android.view.View
import android.widget.ImageView
import com.evernote.ui.NoteAttachmentDialog
import com.evernote.util.TabletUtil
import com.obnevio.everconnection.R
import com.obnevio.note.composer.richtext.ce.CeCommandDispatcher
import com.obnevio.supernote.views.InsertWebBookmarkDialog

object SuperNoteListeners {

    fun setListeners(view: View, dispatcher: CeCommandDispatcher?, block: (NoteAttachmentDialog.AttachmentType?) -> Unit, trackDataCallback: (String) -> Unit) {
        // Returning here leaves every button with whatever listener it already had.
        if (dispatcher == null) {
            return
        }
        view.findViewById<ImageView>(R.id.smart_table).setOnClickListener {
            trackDataCallback.invoke("insert_block_smarttable")
            block(null)
            // Tablets pass (2, 3) and other devices (3, 2); the plain table button below uses the
            // same pair.
            val isTablet = TabletUtil.isTablet()
            dispatcher.insertSmartTable(if (isTablet) 2 else 3, if (isTablet) 3 else 2)
        }

        view.findViewById<ImageView>(R.id.codeblock).setOnClickListener {
            trackDataCallback.invoke("insert_block_code")
            block(null)
            dispatcher.toggleCodeBlock()
        }

        view.findViewById<ImageView>(R.id.callOut).setOnClickListener {
            trackDataCallback.invoke("insert_block_callout")
            block(null)
            dispatcher.callOut()
        }

        view.findViewById<ImageView>(R.id.book_mark).setOnClickListener {
            trackDataCallback.invoke("insert_block_bookmark")
            block(null)
            InsertWebBookmarkDialog(view.context, dispatcher).show()
        }

        view.findViewById<ImageView>(R.id.table).setOnClickListener {
            trackDataCallback.invoke("insert_block_table")
            block(null)
            val isTablet = TabletUtil.isTablet()
            dispatcher.insertTable(if (isTablet) 2 else 3, if (isTablet) 3 else 2)
        }

        view.findViewById<ImageView>(R.id.codeinline).setOnClickListener {
            trackDataCallback.invoke("insert_block_inlinecode")
            block(null)
            dispatcher.setCode()
        }

        // Unlike the other buttons, this one reports no tracking key.
        view.findViewById<ImageView>(R.id.attachment).setOnClickListener {
            block(NoteAttachmentDialog.AttachmentType.ATTACH_FILE)
        }

        // This id comes from com.radaee.R rather than the module's own R.
        view.findViewById<ImageView>(com.radaee.R.id.image).setOnClickListener {
            trackDataCallback.invoke("insert_block_photo")
            block(NoteAttachmentDialog.AttachmentType.ATTACH_PHOTO)
        }

        view.findViewById<ImageView>(R.id.write).setOnClickListener {
            trackDataCallback.invoke("insert_block_handwritten")
            block(NoteAttachmentDialog.AttachmentType.CREATE_HANDWRITING)
        }
    }
}
