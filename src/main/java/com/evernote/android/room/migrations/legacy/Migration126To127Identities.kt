/*
 * Rebuilds identities with identity_id as a non-null primary key and non-null deactivated,
 * same_business and blocked flags. It deletes rows without an identity_id and sets missing flags
 * to 0 before copying, because an explicit NULL fails a NOT NULL column even when that column has
 * a default. One transaction covers every step.
 */
package com.evernote.android.room.migrations.legacy

import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.transaction

object Migration126To127Identities {
    fun migrate(db: SupportSQLiteDatabase) {
        db.transaction {
            // remove null identity ids
            execSQL("DELETE FROM identities WHERE identity_id IS NULL")

            // default booleans to false
            execSQL("UPDATE identities SET deactivated = 0 WHERE deactivated IS NULL")
            execSQL("UPDATE identities SET same_business = 0 WHERE same_business IS NULL")
            execSQL("UPDATE identities SET blocked = 0 WHERE blocked IS NULL")

            // The rename, create and copy sequence is needed because SQLite cannot add NOT NULL or
            // a primary key to existing columns in place.
            execSQL("ALTER TABLE identities RENAME TO identities_old")
            execSQL(
                """
                CREATE TABLE identities (
                  identity_id INTEGER NOT NULL,
                  contact_id TEXT DEFAULT NULL,
                  name TEXT DEFAULT NULL,
                  contact_type INTEGER DEFAULT NULL,
                  photo_url TEXT DEFAULT NULL,
                  photo_last_updated INTEGER DEFAULT NULL,
                  user_id INTEGER DEFAULT NULL,
                  deactivated INTEGER DEFAULT 0 NOT NULL,
                  same_business INTEGER DEFAULT 0 NOT NULL,
                  blocked_timestamp INTEGER DEFAULT NULL,
                  event_id INTEGER DEFAULT NULL,
                  blocked INTEGER DEFAULT 0 NOT NULL,
                  PRIMARY KEY (identity_id)
                );
                """.trimIndent()
            )
            // SELECT * copies by position into the twelve columns above, so the old table must
            // list them in the same order. Duplicate identity_id values make the insert fail and
            // roll back the transaction.
            execSQL("INSERT INTO identities SELECT * FROM identities_old")
            execSQL("DROP TABLE identities_old")
        }
    }
}
