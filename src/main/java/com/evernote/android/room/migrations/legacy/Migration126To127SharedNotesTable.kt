/*
 * Rebuilds shared_notes with all four columns NOT NULL and a primary key on note_guid plus
 * recipient_identity, inside one transaction. No rows are cleaned first, so a NULL in any column
 * or a repeated key pair makes the copy fail and the migration roll back.
 */
package com.evernote.android.room.migrations.legacy

import androidx.sqlite.db.SupportSQLiteDatabase

object Migration126To127SharedNotesTable {
    fun migrate(db: SupportSQLiteDatabase) {
        db.beginTransaction()
        try {
            db.execSQL("ALTER TABLE shared_notes RENAME TO shared_notes_old")

            db.execSQL(
                """
                    CREATE TABLE shared_notes (
                        note_guid TEXT NOT NULL,
                        user_id INTEGER NOT NULL,
                        recipient_identity INTEGER NOT NULL,
                        privilege INTEGER NOT NULL,
                        PRIMARY KEY (note_guid, recipient_identity)
                );
                """.trimIndent()
            )

            db.execSQL("INSERT INTO shared_notes SELECT * FROM shared_notes_old")
            db.execSQL("DROP TABLE shared_notes_old")

            // The primary key index leads with note_guid, so it cannot serve lookups by
            // recipient_identity alone. This index covers those lookups.
            db.execSQL("CREATE INDEX index_shared_notes_recipient_identity_id ON shared_notes (recipient_identity)")

            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }
}
