/*
 * Serializable request carrying a uid, note guid, shard, description, snapshot and a map of Long
 * id lists under collaboraters.
 */
package com.evernote.ui.note.bean

import androidx.annotation.Keep
import java.io.Serializable

@Keep
class RecoveryNoteRequest : Serializable {
    var uid: Long = 0
    var guid: String? = null
    var shard: String? = null
    var desc: String? = null
    var snapshot: String = ""
    var collaboraters: MutableMap<String, List<Long>> = mutableMapOf()
}
