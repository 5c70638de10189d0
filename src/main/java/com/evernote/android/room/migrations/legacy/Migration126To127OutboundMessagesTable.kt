/*
 * Rebuilds outbound_messages so id is a NOT NULL primary key and the two flag columns are NOT
 * NULL. Bad rows are fixed or removed in place, then the table is renamed, recreated, filled by
 * position and dropped in one transaction.
 */
package com.evernote.android.room.migrations.legacy

import androidx.sqlite.db.SupportSQLiteDatabase

object Migration126To127OutboundMessagesTable {

    fun migrate(db: SupportSQLiteDatabase) {
        db.beginTransaction()
        try {
            db.execSQL("DELETE FROM outbound_messages WHERE id IS NULL")
            // fail_type and reshare_message get 0 in place of NULL. sent_at and last_send_attempt
            // are also NOT NULL but are not filled, so a NULL there makes the copy fail and the
            // transaction roll back.
            db.execSQL("UPDATE outbound_messages SET fail_type = 0 WHERE fail_type IS NULL")
            db.execSQL("UPDATE outbound_messages SET reshare_message = 0 WHERE reshare_message IS NULL")

            db.execSQL("ALTER TABLE outbound_messages RENAME TO outbound_messages_old")
            db.execSQL("""
                    CREATE TABLE outbound_messages (
                        id INTEGER NOT NULL,
                        destination_message_thread_id INTEGER DEFAULT NULL,
                        outbound_message_thread_id INTEGER DEFAULT NULL,
                        sent_at INTEGER NOT NULL,
                        message_body TEXT DEFAULT NULL,
                        send_attempt_count INTEGER NOT NULL DEFAULT 0,
                        last_send_attempt INTEGER NOT NULL,
                        event_id INTEGER DEFAULT NULL,
                        fail_type INTEGER NOT NULL DEFAULT 0,
                        reshare_message INTEGER NOT NULL DEFAULT 0,
                        PRIMARY KEY (id)
                );
            """.trimIndent())
            // Copies by position, so the old table must have these ten columns in this order.
            db.execSQL("INSERT INTO outbound_messages SELECT * FROM outbound_messages_old")
            db.execSQL("DROP TABLE outbound_messages_old")

            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }
}
