/*
 * Rebuilds outbound_reshare_recipients so id becomes a NOT NULL primary key. Keyless rows are
 * deleted, then the table is renamed, recreated, filled by position and dropped, all in one
 * transaction.
 */
package com.evernote.android.room.migrations.legacy

import androidx.sqlite.db.SupportSQLiteDatabase

object Migration126To127OutboundReshareRecipients {

    fun migrate(db: SupportSQLiteDatabase) {
        db.beginTransaction()
        try {
            db.execSQL("DELETE FROM outbound_reshare_recipients WHERE id IS NULL")

            db.execSQL("ALTER TABLE outbound_reshare_recipients RENAME TO outbound_reshare_recipients_old")
            db.execSQL("""
                CREATE TABLE outbound_reshare_recipients (
                  id INTEGER NOT NULL,
                  thread_id INTEGER NOT NULL,
                  contact_id TEXT DEFAULT NULL,
                  name TEXT DEFAULT NULL,
                  contact_type INTEGER DEFAULT NULL,
                  photo_url TEXT DEFAULT NULL,
                  identity_id INTEGER DEFAULT NULL,
                  PRIMARY KEY (id)
                );
            """.trimIndent())
            // Seven columns are copied by position. A NULL thread_id or a repeated id fails the
            // copy and rolls everything back.
            db.execSQL("INSERT INTO outbound_reshare_recipients SELECT * FROM outbound_reshare_recipients_old")
            db.execSQL("DROP TABLE outbound_reshare_recipients_old")

            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }
}
