/*
 * Returns the GUID of the default account's notebook named MY_CLIPBOARD_NOTEBOOK_NAME. When no
 * notebook has that name, it creates that notebook first.
 */
package com.evernote.clipper

import com.evernote.util.Global

object RemindClipperUtil {

    const val MY_CLIPBOARD_NOTEBOOK_NAME = "我的剪贴板"

    /**
     * 获取“我的剪贴板”的 notebookGuid
     */
    fun myClipboardNoteBookGuid(): String {
        return with(Global.defaultAccount().notebooks()) {
            if (!notebookNameExists(MY_CLIPBOARD_NOTEBOOK_NAME)) {
                createNotebook(MY_CLIPBOARD_NOTEBOOK_NAME, false).guid
            } else {
                getGuidFromName(MY_CLIPBOARD_NOTEBOOK_NAME, false)
            }
        }
    }

}
