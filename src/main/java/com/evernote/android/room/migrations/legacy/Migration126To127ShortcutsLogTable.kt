/*
 * Rebuilds shortcuts_log with an autoincrement id primary key inside one transaction that rolls
 * back if any step throws. NULL caused_local_modification values become 0 before the copy, since
 * the new column is NOT NULL.
 */
package com.evernote.android.room.migrations.legacy

import androidx.sqlite.db.SupportSQLiteDatabase

object Migration126To127ShortcutsLogTable {

    fun migrate(db: SupportSQLiteDatabase) {
        db.beginTransaction()
        try {
            db.execSQL("ALTER TABLE shortcuts_log ADD id INTEGER")
            db.execSQL("UPDATE shortcuts_log SET caused_local_modification = 0 WHERE caused_local_modification IS NULL")
            db.execSQL("ALTER TABLE shortcuts_log RENAME TO shortcuts_log_old")

            db.execSQL(
                """
                    CREATE TABLE shortcuts_log (
                        shortcut_type TEXT NOT NULL,
                        identifier TEXT,
                        linked_notebook_guid TEXT,
                        caused_local_modification INTEGER NOT NULL DEFAULT 0,
                        id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT
                );
                """.trimIndent()
            )

            // Columns are listed explicitly so that each old row's rowid lands in id, the last
            // column. Rows keep their existing rowid values, and AUTOINCREMENT continues above the
            // largest one. A NULL shortcut_type would fail the NOT NULL check and roll back.
            db.execSQL(
                """
                INSERT INTO shortcuts_log
                SELECT shortcut_type,
                     identifier,
                     linked_notebook_guid,
                     caused_local_modification,
                     `rowid`
                FROM shortcuts_log_old
                """.trimIndent()
            )

            db.execSQL("DROP TABLE shortcuts_log_old")

            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }
}
