/*
 * Rebuilds smart_tags_table with sticker_id as the primary key and NOT NULL link flags, inside one
 * transaction that rolls back if any step throws.
 */
package com.evernote.android.room.migrations.legacy

import androidx.sqlite.db.SupportSQLiteDatabase

object Migration126To127SmartTagsTable {
    fun migrate(db: SupportSQLiteDatabase) {
        db.beginTransaction()
        try {
            // SQLite rejects a copied NULL in a NOT NULL column instead of using the DEFAULT, so
            // each of the three flags is set to 0 first. For example, a row with tag_linked NULL
            // arrives in the new table with 0.
            db.execSQL("UPDATE smart_tags_table SET tag_linked = 0 WHERE tag_linked IS NULL")
            db.execSQL("UPDATE smart_tags_table SET notebook_linked = 0 WHERE notebook_linked IS NULL")
            db.execSQL("UPDATE smart_tags_table SET notebook_business = 0 WHERE notebook_business IS NULL")

            db.execSQL("ALTER TABLE smart_tags_table RENAME TO smart_tags_table_old")

            db.execSQL(
                """
                    CREATE TABLE smart_tags_table (
                        sticker_id INTEGER NOT NULL,
                        tag_guid TEXT DEFAULT NULL,
                        notebook_guid TEXT DEFAULT NULL,
                        tag_linked INTEGER NOT NULL DEFAULT 0,
                        notebook_linked INTEGER NOT NULL DEFAULT 0,
                        notebook_business INTEGER NOT NULL DEFAULT 0,
                        PRIMARY KEY (sticker_id)
                );
                """.trimIndent()
            )

            // The copy is positional, so the old table must have the same six columns in this
            // order.
            db.execSQL("INSERT INTO smart_tags_table SELECT * FROM smart_tags_table_old")
            db.execSQL("DROP TABLE smart_tags_table_old")

            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }
}
