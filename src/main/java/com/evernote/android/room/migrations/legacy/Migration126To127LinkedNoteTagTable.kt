/*
 * Replaces the two old indexes on linked_note_tag with composite indexes in both column orders,
 * serving lookups by note and lookups by tag.
 */
package com.evernote.android.room.migrations.legacy

import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.transaction

object Migration126To127LinkedNoteTagTable {
    fun migrate(db: SupportSQLiteDatabase) {
        db.transaction {
            // IF EXISTS lets this run on databases where the old indexes are already gone.
            execSQL("DROP INDEX IF EXISTS linked_note_tag_idx")
            execSQL("DROP INDEX IF EXISTS linked_tag_note_idx")
            execSQL("CREATE INDEX index_linked_note_tag ON linked_note_tag (note_guid, tag_guid)")
            execSQL("CREATE INDEX index_linked_tag_note ON linked_note_tag (tag_guid, note_guid)")
        }
    }
}
