/*
 * Holds one shared note's guid, owner user id, shard id and title, built by the companion factory
 * from the cursor's current row.
 */
package com.obnevio.cospace.module

import android.database.Cursor

data class ShareNoteInfo(
        var guid: String? = "", var ownerUserId: String? = "", var shardId: String? = "", var title: String? = ""
) {
    companion object {
        /**
         * Returns null only for a null cursor; it reads whatever row the cursor is positioned on
         * and never moves it, so the caller must position it first.
         */
        fun fromCursor(cursor: Cursor?): ShareNoteInfo? {
            if (cursor == null) return null
            return ShareNoteInfo().apply {
                guid = cursor.getString(cursor.getColumnIndex("note_guid"))
                ownerUserId = cursor.getString(cursor.getColumnIndex("owner_user_id"))
                shardId = cursor.getString(cursor.getColumnIndex("shardId"))
                title = cursor.getString(cursor.getColumnIndex("note_title"))
            }
        }
    }
}
