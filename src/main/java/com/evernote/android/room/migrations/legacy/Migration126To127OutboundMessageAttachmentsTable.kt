/*
 * Rebuilds outbound_message_attachments so id becomes a NOT NULL primary key. Keyless rows are
 * deleted, then the table is renamed, recreated, filled by position and the old copy dropped, all
 * in one transaction that rolls back on failure.
 */
package com.evernote.android.room.migrations.legacy

import androidx.sqlite.db.SupportSQLiteDatabase

object Migration126To127OutboundMessageAttachmentsTable {

    fun migrate(db: SupportSQLiteDatabase) {
        db.beginTransaction()
        try {
            db.execSQL("DELETE FROM outbound_message_attachments WHERE id IS NULL")

            db.execSQL("ALTER TABLE outbound_message_attachments RENAME TO outbound_message_attachments_old")
            db.execSQL("""
                CREATE TABLE outbound_message_attachments (
                  id INTEGER NOT NULL,
                  guid TEXT DEFAULT NULL,
                  outbound_message_id INTEGER NOT NULL,
                  ordering INTEGER NOT NULL,
                  shard_id TEXT DEFAULT NULL,
                  type INTEGER NOT NULL,
                  title TEXT DEFAULT NULL,
                  snippet TEXT DEFAULT NULL,
                  privilege INTEGER DEFAULT NULL,
                  user_id INTEGER DEFAULT NULL,
                  PRIMARY KEY (id)
                );
            """.trimIndent())
            // The old table must list these ten columns in this order. A NULL outbound_message_id,
            // ordering or type, or a repeated id, fails the copy.
            db.execSQL("INSERT INTO outbound_message_attachments SELECT * FROM outbound_message_attachments_old")
            db.execSQL("DROP TABLE outbound_message_attachments_old")

            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }
}
