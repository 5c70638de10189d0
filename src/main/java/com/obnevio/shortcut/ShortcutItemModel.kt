/*
 * Holds one shortcut entry as plain mutable fields: what the row shows (title, icon), the intent
 * opened on tap, a selection flag toggled by ShortcutListAdapter, and notebook and sync
 * attributes.
 */
package com.obnevio.shortcut

import android.content.Intent
import androidx.annotation.DrawableRes
import com.evernote.android.room.types.ShortcutType
import com.evernote.android.room.types.sync.SyncMode

class ShortcutItemModel {

    internal var title: String? = null
    internal var type: ShortcutType? = null
    internal var key: String? = null
    internal var guid: String? = null
    internal var query: String? = null
    internal var isLinked: Boolean = false
    internal var linkedNotebookOriginalGuid: String? = null
    internal var shared: Boolean = false
    internal var nb_restrictions: Int = 0
    internal var published: Boolean = false
    internal var note_restrictions: Int = 0

    /**
     * Passed as is to startActivity when the row is tapped outside select mode.
     */
    internal var showIntent: Intent? = null

    /**
     * Flipped by ShortcutListAdapter.clickItem and read on every bind to choose the checkbox
     * drawable.
     */
    internal var isSelect: Boolean = false

    /**
     * Loaded as the title's left compound drawable each time the row is bound.
     */
    @DrawableRes
    internal var iconRes: Int = 0

    internal var notebookGuid: String? = null
    internal var businessId: Int = 0
    internal var usn: Int = 0
    internal var syncMode: SyncMode? = null

}
