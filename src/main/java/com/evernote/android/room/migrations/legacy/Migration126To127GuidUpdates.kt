/*
 * Rebuilds guid_updates with non-null guid columns and an autoincrement _id, copying every row in
 * one transaction.
 */
package com.evernote.android.room.migrations.legacy

import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.transaction

object Migration126To127GuidUpdates {
    fun migrate(db: SupportSQLiteDatabase) {
        db.transaction {
            execSQL("ALTER TABLE guid_updates RENAME TO guid_updates_old")
            execSQL(
                """
                CREATE TABLE guid_updates (
                    _id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
                    usn INTEGER NOT NULL DEFAULT 0,
                    new_guid TEXT NOT NULL,
                    old_guid TEXT NOT NULL
                );
                """.trimIndent()
            )
            // The old _id values are kept, so the next new row gets an id above the largest copied
            // one.
            execSQL("INSERT INTO guid_updates SELECT * FROM guid_updates_old")
            execSQL("DROP TABLE guid_updates_old")
        }
    }
}
