package com.evernote.android.room.migrations.legacy

import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.transaction

object Migration126To127LinkedSearchHistory {

    /**
     * Copied rows keep their _id values, and AUTOINCREMENT continues above the largest one. The
     * unique index on query is built after the copy, so duplicate query values fail at that step
     * instead.
     */
    fun migrate(db: SupportSQLiteDatabase) {
        // Any failure, including the unique index, rolls back the rename and the copy.
        db.transaction {
            // Drop rows with null primary keys.
            db.execSQL("DELETE FROM linked_search_history WHERE _id IS NULL")

            // Rename the existing table.
            db.execSQL("ALTER TABLE linked_search_history RENAME TO linked_search_history_old")

            // Create the table.
            db.execSQL(
                """
                CREATE TABLE linked_search_history (
                  _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
                  `query` TEXT NOT NULL,
                  updated INTEGER DEFAULT NULL,
                  linked_notebook_guid TEXT DEFAULT NULL
                );
            """.trimIndent()
            )

            // Copy data from the old table.
            db.execSQL("INSERT INTO linked_search_history SELECT * FROM linked_search_history_old")

            // Drop the old table.
            db.execSQL("DROP TABLE linked_search_history_old")

            // Recreate indices.
            db.execSQL("CREATE UNIQUE INDEX index_linked_search_history_query ON linked_search_history (`query`)")
        }
    }
}
