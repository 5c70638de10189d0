/*
 * Rebuilds snippets_table keyed by a NOT NULL note_guid, inside one transaction that rolls back on
 * any failure.
 */
package com.evernote.android.room.migrations.legacy

import androidx.sqlite.db.SupportSQLiteDatabase

object Migration126To127SnippetsTable {
    fun migrate(db: SupportSQLiteDatabase) {
        db.beginTransaction()
        try {
            // Rows without a note_guid cannot enter the new key, so they are removed. A repeated
            // note_guid would still make the copy fail.
            db.execSQL("DELETE FROM snippets_table WHERE note_guid IS NULL")
            // res_count and has_multiple_mime_types become NOT NULL, so NULLs are changed to 0
            // before the copy. The DEFAULT cannot be relied on, because SQLite ignores it for an
            // explicit NULL.
            db.execSQL("UPDATE snippets_table SET res_count = 0 WHERE res_count IS NULL")
            db.execSQL("UPDATE snippets_table SET has_multiple_mime_types = 0 WHERE has_multiple_mime_types IS NULL")

            db.execSQL("ALTER TABLE snippets_table RENAME TO snippets_table_old")

            db.execSQL(
                """
                    CREATE TABLE snippets_table (
                        note_guid TEXT NOT NULL,
                        usn INTEGER NOT NULL DEFAULT 0,
                        mime_type TEXT DEFAULT NULL,
                        res_count INTEGER NOT NULL DEFAULT 0,
                        has_multiple_mime_types INTEGER NOT NULL DEFAULT 0,
                        snippet TEXT DEFAULT NULL,
                        res_guid TEXT DEFAULT NULL,
                        bit_mask INTEGER DEFAULT 0, -- nullable
                        PRIMARY KEY (note_guid)
                );
                """.trimIndent()
            )

            // SELECT * fills columns by position, so the old table must have the same eight
            // columns in this order.
            db.execSQL("INSERT INTO snippets_table SELECT * FROM snippets_table_old")
            db.execSQL("DROP TABLE snippets_table_old")

            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }
}
