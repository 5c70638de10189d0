/*
 * Replaces user_profile with a table keyed on user_id, where same_business is NOT NULL with
 * default 0 and every other column is nullable. The existing table is renamed aside and then
 * dropped inside one transaction, so the new table starts empty and a failure in any step restores
 * the old one.
 */
package com.evernote.android.room.migrations.legacy

import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.transaction

object Migration126To127UserProfilesTable {
    fun migrate(db: SupportSQLiteDatabase) {
        db.transaction {
            db.execSQL("""
                DELETE FROM user_profile WHERE user_id IS NULL
            """.trimIndent())

            db.execSQL("""
                UPDATE user_profile SET same_business = 0 WHERE same_business IS NULL
            """.trimIndent())

            // Renaming first frees the name user_profile for the CREATE TABLE below, which would
            // fail while the name was still in use.
            db.execSQL("""
                ALTER TABLE user_profile RENAME TO user_profile_old
            """.trimIndent())

            // same_business defaults to 0 for later inserts that omit it, while time_joined and
            // photo_last_updated default to NULL.
            db.execSQL("""
                    CREATE TABLE user_profile (
                        user_id INTEGER NOT NULL,
                        name TEXT DEFAULT NULL,
                        email TEXT DEFAULT NULL,
                        username TEXT DEFAULT NULL,
                        time_joined INTEGER DEFAULT NULL,
                        photo_last_updated INTEGER DEFAULT NULL,
                        photo_url TEXT DEFAULT NULL,
                        same_business INTEGER NOT NULL DEFAULT 0,
                        PRIMARY KEY (user_id)
                );
            """.trimIndent())

            // The old rows are not copied; the table is recreated empty
            db.execSQL("""
                DROP TABLE user_profile_old
            """.trimIndent())
        }
    }
}
