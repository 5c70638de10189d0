/*
 * Rebuilds sync_errors with a composite primary key of guid and linked_notebook_guid, and makes
 * count and recoverable_err NOT NULL. Rows without a linked_notebook_guid are dropped and NULL
 * counters become 0 first, so the copy into the stricter table does not hit a constraint. Every
 * step runs in one transaction, so one failing statement undoes all of them.
 */
package com.evernote.android.room.migrations.legacy

import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.transaction

object Migration126To127SyncErrorsTable {
    fun migrate(db: SupportSQLiteDatabase) {
        db.transaction {
            db.execSQL("""
                DELETE FROM sync_errors WHERE linked_notebook_guid IS NULL
            """.trimIndent())

            // 0 is also the new column's default, so filled rows match rows inserted later without
            // a value, and the same holds for count below.
            db.execSQL("""
                UPDATE sync_errors SET recoverable_err = 0 WHERE recoverable_err IS NULL
            """.trimIndent())

            db.execSQL("""
                UPDATE sync_errors SET count = 0 WHERE count IS NULL
            """.trimIndent())

            db.execSQL("""
                ALTER TABLE sync_errors RENAME TO sync_errors_old
            """.trimIndent())

            db.execSQL("""
                    CREATE TABLE sync_errors (
                        guid TEXT NOT NULL,
                        linked_notebook_guid TEXT NOT NULL,
                        type INTEGER NOT NULL,
                        date INTEGER NOT NULL,
                        count INTEGER NOT NULL DEFAULT 0,
                        error TEXT DEFAULT NULL,
                        usn INTEGER DEFAULT NULL,
                        time INTEGER DEFAULT CURRENT_TIMESTAMP,
                        content_hash TEXT DEFAULT NULL,
                        title_hash TEXT DEFAULT NULL,
                        recoverable_err INTEGER NOT NULL DEFAULT 0,
                        PRIMARY KEY (guid, linked_notebook_guid)
                );
            """.trimIndent())

            // This is a positional copy, so the old table must list the same eleven columns in
            // this order, and its fourth column lands in date, for example.
            db.execSQL("""
                INSERT INTO sync_errors SELECT * FROM sync_errors_old
            """.trimIndent())

            db.execSQL("""
                DROP TABLE sync_errors_old
            """.trimIndent())
        }
    }
}
