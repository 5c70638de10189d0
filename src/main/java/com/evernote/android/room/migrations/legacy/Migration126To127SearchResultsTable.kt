/*
 * Rebuilds search_results with a NOT NULL autoincrement _id inside one transaction. Rows without
 * an _id are deleted, the rest are copied by position, and the old table is dropped.
 */
package com.evernote.android.room.migrations.legacy

import androidx.sqlite.db.SupportSQLiteDatabase

object Migration126To127SearchResultsTable {
    fun migrate(db: SupportSQLiteDatabase) {
        db.beginTransaction()
        try {
            db.execSQL("DELETE FROM search_results WHERE _id IS NULL")
            db.execSQL("ALTER TABLE search_results RENAME TO search_results_old")

            db.execSQL("""
                    CREATE TABLE search_results (
                        _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
                        search_def_id INTEGER NOT NULL,
                        guid TEXT NOT NULL
                );""".trimIndent())

            // Copied _id values are kept, and SQLite raises the AUTOINCREMENT counter to the
            // largest of them, so new rows get higher ids.
            db.execSQL("INSERT INTO search_results SELECT * FROM search_results_old")
            db.execSQL("DROP TABLE search_results_old")

            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }
}
