/*
 * Rebuilds messages with a NOT NULL composite primary key on message_id and message_thread_id,
 * defaulting reshare_message to 0, and copies existing rows across by position in one transaction.
 * Unlike the sibling rebuilds, no rows are deleted first. A row with a null message_id,
 * message_thread_id, sender_id or sent_at therefore makes the copy fail and the migration roll
 * back.
 */
package com.evernote.android.room.migrations.legacy

import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.transaction

object Migration126To127MessagesTable {

    fun migrate(db: SupportSQLiteDatabase) {
        // Copied rows keep their received_at. The CURRENT_TIMESTAMP default only applies to later
        // inserts that omit the column.
        db.transaction {
            // Set default values.
            db.execSQL("UPDATE messages SET reshare_message = 0 WHERE reshare_message IS NULL")

            // Rename the existing table.
            db.execSQL("ALTER TABLE messages RENAME TO messages_old")

            // Create the table.
            // language=roomsql
            db.execSQL(
                """
                    CREATE TABLE messages (
                        message_id INTEGER NOT NULL,
                        message_thread_id INTEGER NOT NULL,
                        sender_id INTEGER NOT NULL,
                        sent_at INTEGER NOT NULL,
                        message_body TEXT DEFAULT NULL,
                        received_at INTEGER DEFAULT CURRENT_TIMESTAMP,
                        reshare_message INTEGER NOT NULL DEFAULT 0,
                        event_id INTEGER DEFAULT NULL,
                        PRIMARY KEY (message_id, message_thread_id)
                );
            """.trimIndent()
            )

            // Copy data from the old table.
            db.execSQL("INSERT INTO messages SELECT * FROM messages_old")

            // Drop the old table.
            db.execSQL("DROP TABLE messages_old")
        }
    }
}
