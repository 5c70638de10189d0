/*
 * Renames the note_tag indices without touching table data. Each old index is dropped if present,
 * and composite indices over note_guid and tag_guid are built in both orders, so a lookup starting
 * from either column can use one.
 */
package com.evernote.android.room.migrations.legacy

import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.transaction

object Migration126To127NoteTagTable {

    fun migrate(db: SupportSQLiteDatabase) {
        db.transaction {
            // Recreate indices under new names.
            db.execSQL("DROP INDEX IF EXISTS note_tag_idx")
            db.execSQL("DROP INDEX IF EXISTS tag_note_idx")
            db.execSQL("CREATE INDEX index_note_tag ON note_tag (note_guid, tag_guid)")
            db.execSQL("CREATE INDEX index_tag_note ON note_tag (tag_guid, note_guid)")
        }
    }
}
