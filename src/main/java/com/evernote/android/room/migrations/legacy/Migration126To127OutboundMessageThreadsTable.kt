/*
 * Rebuilds outbound_message_threads with NOT NULL columns and an autoincrementing key. NULLs are
 * cleaned first, then the table is renamed, recreated, filled and dropped within one transaction.
 */
package com.evernote.android.room.migrations.legacy

import androidx.sqlite.db.SupportSQLiteDatabase

object Migration126To127OutboundMessageThreadsTable {

    fun migrate(db: SupportSQLiteDatabase) {
        db.beginTransaction()
        try {
            db.execSQL("DELETE FROM outbound_message_threads WHERE id IS NULL")
            // Both flags become NOT NULL, so NULLs take the default 0 before the copy.
            db.execSQL("UPDATE outbound_message_threads SET group_thread = 0 WHERE group_thread IS NULL")
            db.execSQL("UPDATE outbound_message_threads SET fail_type = 0 WHERE fail_type IS NULL")

            db.execSQL("ALTER TABLE outbound_message_threads RENAME TO outbound_message_threads_old")
            // Copied ids are kept as given, and AUTOINCREMENT then continues past the largest of
            // them, so with old ids up to 40 the next generated id is 41.
            db.execSQL("""
                    CREATE TABLE outbound_message_threads (
                        id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
                        group_thread INTEGER NOT NULL DEFAULT 0,
                        fail_type INTEGER NOT NULL DEFAULT 0
                );
            """.trimIndent())
            db.execSQL("INSERT INTO outbound_message_threads SELECT * FROM outbound_message_threads_old")
            db.execSQL("DROP TABLE outbound_message_threads_old")

            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }
}
