/*
 * Rebuilds message_attachments around a NOT NULL primary key on id, carrying rows over by
 * renaming, copying by position and dropping, all in one transaction. Rows with a null id are
 * removed first. The (message_id, message_thread_id) index is recreated last, because dropping the
 * renamed table removes the indices attached to it.
 */
package com.evernote.android.room.migrations.legacy

import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.transaction

object Migration126To127MessageAttachmentsTable {

    /**
     * No column besides id is cleaned, so a NULL in message_id, message_thread_id, ordering, type
     * or user_id makes the INSERT fail. Two old rows sharing an id break the new primary key in
     * the same way. Either case rolls back the migration.
     */
    fun migrate(db: SupportSQLiteDatabase) {
        db.transaction {
            // Drop rows with null primary keys.
            db.execSQL("DELETE FROM message_attachments WHERE id IS NULL")

            // Rename the existing table.
            db.execSQL("ALTER TABLE message_attachments RENAME TO message_attachments_old")

            // Create the table.
            db.execSQL(
                """
                CREATE TABLE message_attachments (
                  id INTEGER NOT NULL,
                  guid TEXT DEFAULT NULL,
                  message_id INTEGER NOT NULL,
                  message_thread_id INTEGER NOT NULL,
                  ordering INTEGER NOT NULL,
                  shard_id TEXT DEFAULT NULL,
                  type INTEGER NOT NULL,
                  title TEXT DEFAULT NULL,
                  user_id INTEGER NOT NULL,
                  note_store_url TEXT DEFAULT NULL,
                  web_prefix_url TEXT DEFAULT NULL,
                  snippet TEXT DEFAULT NULL,
                  PRIMARY KEY (id)
                );
            """.trimIndent()
            )

            // Copy data from the old table.
            db.execSQL("INSERT INTO message_attachments SELECT * FROM message_attachments_old")

            // Drop the old table.
            db.execSQL("DROP TABLE message_attachments_old")

            // Recreate indices.
            db.execSQL("CREATE INDEX index_message_attachments_message_id_message_thread_id ON message_attachments (message_id, message_thread_id)")
        }
    }
}
