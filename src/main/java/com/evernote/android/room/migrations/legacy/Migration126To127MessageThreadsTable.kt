/*
 * Rebuilds message_threads with message_thread_id as a NOT NULL primary key and group_thread as
 * NOT NULL with a default of 0, keeping existing rows. Rows without a thread id are deleted and
 * NULL group_thread becomes 0 before the rename. This is needed because the positional SELECT *
 * copy passes NULLs through, and the new constraints would reject them. The
 * original_outbound_thread_id index is created after the old table is dropped.
 */
package com.evernote.android.room.migrations.legacy

import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.transaction

object Migration126To127MessageThreadsTable {

    /**
     * Two remaining rows with the same message_thread_id break the new primary key, so the copy
     * fails and the transaction restores the original table. The column order of the old table
     * must match the new one, because SELECT * copies by position.
     */
    fun migrate(db: SupportSQLiteDatabase) {
        db.transaction {
            // Drop rows with null primary keys.
            db.execSQL("DELETE FROM message_threads WHERE message_thread_id IS NULL")

            // Set default values.
            db.execSQL("UPDATE message_threads SET group_thread = 0 WHERE group_thread IS NULL")

            // Rename the existing table.
            db.execSQL("ALTER TABLE message_threads RENAME TO message_threads_old")

            // Create the table.
            // language=roomsql
            db.execSQL(
                """
                    CREATE TABLE message_threads (
                        message_thread_id INTEGER NOT NULL,
                        snippet TEXT DEFAULT NULL,
                        max_message_id INTEGER DEFAULT NULL,
                        last_read_message_id INTEGER DEFAULT NULL,
                        max_deleted_message_id INTEGER DEFAULT NULL,
                        local_last_read_message_id INTEGER DEFAULT NULL,
                        local_max_deleted_message_id INTEGER DEFAULT NULL,
                        name TEXT DEFAULT NULL,
                        group_thread INTEGER NOT NULL DEFAULT 0,
                        event_id INTEGER DEFAULT NULL,
                        original_outbound_thread_id INTEGER DEFAULT NULL,
                        PRIMARY KEY (message_thread_id)
                );
            """.trimIndent()
            )

            // Copy data from the old table.
            db.execSQL("INSERT INTO message_threads SELECT * FROM message_threads_old")

            // Drop the old table.
            db.execSQL("DROP TABLE message_threads_old")

            // Recreate indices.
            // language=roomsql
            db.execSQL("CREATE INDEX index_message_threads_original_outbound_thread_id ON message_threads (original_outbound_thread_id)")
        }
    }
}
