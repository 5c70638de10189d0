/*
 * Serializable holder for one note version: snapshot text, timestamp, optional description, a map
 * of Long id lists and user info records.
 */
package com.evernote.ui.note.bean

import androidx.annotation.Keep
import com.evernote.android.ce.event.UserInfo
import java.io.Serializable

@Keep
class NoteVersion : Serializable {
    var snapshot: String = ""
    var ts: Long = 0
    var desc: String? = null
    var uids: MutableMap<String, List<Long>> = mutableMapOf()
    var userInfos: MutableList<UserInfo> = arrayListOf()

    /**
     * No field of the outer class uses this nested type.
     */
    @Keep
    class Desc : Serializable {
        var ts: Long = 0
        var type: String = ""
    }
}
