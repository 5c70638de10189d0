/*
 * Rebuilds outbound_thread_contacts so id is a NOT NULL primary key and fail_type is NOT NULL. The
 * table is cleaned, renamed, recreated, filled by position and dropped in one transaction.
 */
package com.evernote.android.room.migrations.legacy

import androidx.sqlite.db.SupportSQLiteDatabase

object Migration126To127OutboundThreadContacts {

    fun migrate(db: SupportSQLiteDatabase) {
        db.beginTransaction()
        try {
            db.execSQL("DELETE FROM outbound_thread_contacts WHERE id IS NULL")
            // fail_type becomes NOT NULL DEFAULT 0, so its NULLs get 0 first. outbound_thread_id
            // is NOT NULL too but is left as stored.
            db.execSQL("UPDATE outbound_thread_contacts SET fail_type = 0 WHERE fail_type IS NULL")

            db.execSQL("ALTER TABLE outbound_thread_contacts RENAME TO outbound_thread_contacts_old")
            db.execSQL("""
                CREATE TABLE outbound_thread_contacts (
                  id INTEGER NOT NULL,
                  outbound_thread_id INTEGER NOT NULL,
                  contact_id TEXT DEFAULT NULL,
                  name TEXT DEFAULT NULL,
                  contact_type INTEGER DEFAULT NULL,
                  photo_url TEXT DEFAULT NULL,
                  fail_type INTEGER NOT NULL DEFAULT 0,
                  PRIMARY KEY (id)
                );
            """.trimIndent())
            // Copies seven columns by position, so the old table must match this order.
            db.execSQL("INSERT INTO outbound_thread_contacts SELECT * FROM outbound_thread_contacts_old")
            db.execSQL("DROP TABLE outbound_thread_contacts_old")

            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }
}
