/*
 * Rebuilds saved_searches with a NOT NULL guid primary key inside one transaction. Rows without a
 * guid are deleted, then the table is renamed, recreated, refilled by position with SELECT *, and
 * the old copy is dropped. Any failure rolls back every step.
 */
package com.evernote.android.room.migrations.legacy

import androidx.sqlite.db.SupportSQLiteDatabase

object Migration126To127SavedSearchesTable {
    fun migrate(db: SupportSQLiteDatabase) {
        db.beginTransaction()
        try {
            db.execSQL("DELETE FROM saved_searches WHERE guid IS NULL")
            db.execSQL("ALTER TABLE saved_searches RENAME TO saved_searches_old")

            // The column named query is quoted with backticks because QUERY is an SQLite keyword.
            // All columns must keep the old table's order for the positional copy.
            db.execSQL(
                """
                    CREATE TABLE saved_searches (
                        guid TEXT NOT NULL,
                        name TEXT NOT NULL,
                        `query` TEXT NOT NULL,
                        format INTEGER NOT NULL,
                        usn INTEGER NOT NULL DEFAULT 0,
                        dirty INTEGER NOT NULL DEFAULT 0,
                        is_business INTEGER NOT NULL DEFAULT 0,
                        is_personal_linked_notebooks INTEGER NOT NULL DEFAULT 0,
                        is_include_account INTEGER NOT NULL DEFAULT 0,
                        PRIMARY KEY (guid)
                );
                """.trimIndent()
            )

            db.execSQL("INSERT INTO saved_searches SELECT * FROM saved_searches_old")
            db.execSQL("DROP TABLE saved_searches_old")

            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }
}
