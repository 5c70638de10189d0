/*
 * A list of note versions with a status code and a more flag.
 */
package com.evernote.ui.note.bean

import androidx.annotation.Keep

@Keep
class NoteVersionResponse {
    var code: Int = 0
    var more: Boolean = false
    var data: ArrayList<NoteVersion> = arrayListOf()
}
