/*
 * Rebuilds message_thread_changes with id and message_thread_id as a NOT NULL composite primary
 * key, keeping existing rows. Rows with either key part null are deleted. The table is then
 * renamed, recreated, filled by a positional SELECT * copy, and the old one dropped, all in one
 * transaction.
 */
package com.evernote.android.room.migrations.legacy

import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.transaction

object Migration126To127MessageThreadChangesTable {

    /**
     * Every non-key column accepts NULL, so once null keys are gone, only a duplicate (id,
     * message_thread_id) pair or a column-count mismatch can still fail the copy and roll
     * everything back.
     */
    fun migrate(db: SupportSQLiteDatabase) {
        db.transaction {
            // Drop rows with null primary keys.
            db.execSQL("DELETE FROM message_thread_changes WHERE id IS NULL OR message_thread_id IS NULL")

            // Rename the existing table.
            db.execSQL("ALTER TABLE message_thread_changes RENAME TO message_thread_changes_old")

            // Create the table.
            db.execSQL(
                """
                CREATE TABLE message_thread_changes (
                  id INTEGER NOT NULL,
                  change_type INTEGER DEFAULT NULL,
                  message_thread_id INTEGER NOT NULL,
                  changed_by_user_id INTEGER DEFAULT NULL,
                  changed_at INTEGER DEFAULT NULL,
                  event_id INTEGER DEFAULT NULL,
                  string_value TEXT DEFAULT NULL,
                  identity_id INTEGER DEFAULT NULL,
                  PRIMARY KEY (id, message_thread_id)
                );
            """.trimIndent()
            )

            // Copy data from the old table.
            db.execSQL("INSERT INTO message_thread_changes SELECT * FROM message_thread_changes_old")

            // Drop the old table.
            db.execSQL("DROP TABLE message_thread_changes_old")
        }
    }
}
