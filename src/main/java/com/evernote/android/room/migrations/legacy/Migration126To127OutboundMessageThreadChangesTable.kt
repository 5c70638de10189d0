/*
 * Rebuilds outbound_message_thread_changes so id becomes a NOT NULL primary key. Keyless rows are
 * deleted, then the table is renamed, recreated, filled by position and dropped, all inside one
 * transaction.
 */
package com.evernote.android.room.migrations.legacy

import androidx.sqlite.db.SupportSQLiteDatabase

object Migration126To127OutboundMessageThreadChangesTable {

    fun migrate(db: SupportSQLiteDatabase) {
        db.beginTransaction()
        try {
            db.execSQL("DELETE FROM outbound_message_thread_changes WHERE id IS NULL")

            db.execSQL("ALTER TABLE outbound_message_thread_changes RENAME TO outbound_message_thread_changes_old")
            db.execSQL("""
                CREATE TABLE outbound_message_thread_changes (
                  id INTEGER NOT NULL,
                  change_type INTEGER DEFAULT NULL,
                  destination_message_thread_id INTEGER DEFAULT NULL,
                  outbound_message_thread_id INTEGER DEFAULT NULL,
                  string_value TEXT DEFAULT NULL,
                  sent_at INTEGER DEFAULT NULL,
                  event_id INTEGER DEFAULT NULL,
                  identity_id INTEGER DEFAULT NULL,
                  PRIMARY KEY (id)
                );
            """.trimIndent())
            // Every other column accepts NULL. After the delete above, the copy depends on ids
            // being distinct and on the old table having these eight columns in this order.
            db.execSQL("INSERT INTO outbound_message_thread_changes SELECT * FROM outbound_message_thread_changes_old")
            db.execSQL("DROP TABLE outbound_message_thread_changes_old")

            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }
}
