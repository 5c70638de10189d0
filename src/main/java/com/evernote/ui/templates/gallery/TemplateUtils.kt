/*
 * Returns a notebook guid by falling back in order: the given guid if it is non-empty, then the
 * most recently selected notebook guid if that is non-empty, then the account's default notebook.
 */
package com.evernote.ui.templates.gallery

import android.text.TextUtils
import com.evernote.client.AppAccount
import com.obnevio.home.view.getLatestSelectNotebookGuid
import com.obnevio.notebook.constant.NotebookConstant

object TemplateUtils {
    fun ensureNotebookGuid(notebookGuid: String?, account: AppAccount): String {
        if (!notebookGuid.isNullOrEmpty()) {
            return notebookGuid
        }
        if (!TextUtils.isEmpty(NotebookConstant.getLatestSelectNotebookGuid())) {
            return NotebookConstant.getLatestSelectNotebookGuid()
        }
        return account.info().defaultNotebook
    }
}
