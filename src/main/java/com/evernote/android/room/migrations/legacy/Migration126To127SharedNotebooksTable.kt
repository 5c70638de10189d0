/*
 * Rebuilds shared_nb so that both columns are NOT NULL and together form the primary key, inside
 * one transaction that rolls back on any failure.
 */
package com.evernote.android.room.migrations.legacy

import androidx.sqlite.db.SupportSQLiteDatabase

object Migration126To127SharedNotebooksTable {
    fun migrate(db: SupportSQLiteDatabase) {
        db.beginTransaction()
        try {
            // A NULL in either column cannot enter the new key. A pair that appears twice among
            // the remaining rows would still make the copy fail.
            db.execSQL("DELETE FROM shared_nb WHERE notebook_guid IS NULL OR user_row_id IS NULL")
            db.execSQL("ALTER TABLE shared_nb RENAME TO shared_nb_old")

            db.execSQL(
                """
                    CREATE TABLE shared_nb (
                        notebook_guid TEXT NOT NULL,
                        user_row_id TEXT NOT NULL,
                        PRIMARY KEY (notebook_guid, user_row_id)
                );
                """.trimIndent()
            )

            // The copy is positional, so the old columns must be notebook_guid followed by
            // user_row_id.
            db.execSQL("INSERT INTO shared_nb SELECT * FROM shared_nb_old")
            db.execSQL("DROP TABLE shared_nb_old")

            db.execSQL("CREATE INDEX index_shared_notebooks_notebook_guid ON shared_nb (notebook_guid)")

            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }
}
