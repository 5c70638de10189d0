package com.evernote.android.room.migrations.legacy

import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.transaction

object Migration126To127NoteUploadStateTable {

    /**
     * Rows with a NULL note_guid are removed, and edited_during_upload NULLs become 0 before the
     * copy, because copied NULLs ignore the DEFAULT. A repeated note_guid still aborts the copy.
     */
    fun migrate(db: SupportSQLiteDatabase) {
        // The rename, the copy and the drop commit together or not at all.
        db.transaction {
            // Drop rows with null primary keys.
            db.execSQL("DELETE FROM note_upload_state WHERE note_guid IS NULL")

            // Set the default values.
            db.execSQL("UPDATE note_upload_state SET edited_during_upload = 0 WHERE edited_during_upload IS NULL")

            // Rename the existing table.
            db.execSQL("ALTER TABLE note_upload_state RENAME TO note_upload_state_old")

            // Create the table.
            // language=roomsql
            db.execSQL(
                """
                CREATE TABLE note_upload_state (
                    note_guid TEXT NOT NULL,
                    edited_during_upload INTEGER NOT NULL DEFAULT 0,
                    PRIMARY KEY (note_guid)
                );
            """.trimIndent()
            )

            // Copy data from the old table.
            db.execSQL("INSERT INTO note_upload_state SELECT * FROM note_upload_state_old")

            // Drop the old table.
            db.execSQL("DROP TABLE note_upload_state_old")
        }
    }
}
