/*
 * Rebuilds user_info around a new autoincrement id primary key that takes each row's old rowid,
 * and adds a non-unique index on user_id. Rows without a user_id are deleted first because the new
 * column is NOT NULL, and all steps share one transaction.
 */
package com.evernote.android.room.migrations.legacy

import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.transaction

object Migration126To127UserInfoTable {
    fun migrate(db: SupportSQLiteDatabase) {
        db.transaction {
            db.execSQL("""
                DELETE FROM user_info WHERE user_id IS NULL
            """.trimIndent())

            db.execSQL("""
                ALTER TABLE user_info ADD id INTEGER
            """.trimIndent())

            db.execSQL("""
                ALTER TABLE user_info RENAME TO user_info_old
            """.trimIndent())

            // The INSERT below lists user_id, name, email and rowid, and fills these four columns
            // by position. After ids 1 to 5 are copied explicitly, AUTOINCREMENT gives the next
            // insert an id above 5.
            db.execSQL("""
                    CREATE TABLE user_info (
                        user_id INTEGER NOT NULL,
                        name TEXT DEFAULT NULL,
                        email TEXT DEFAULT NULL,
                        id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT
                );
            """.trimIndent())

            // The old rowid becomes the new id
            db.execSQL("""
                INSERT INTO user_info
                SELECT user_id, name, email, `rowid`
                FROM user_info_old
            """.trimIndent())

            db.execSQL("""
                DROP TABLE user_info_old
            """.trimIndent())

            // The index is not unique, so several rows may share a user_id.
            db.execSQL("""
                CREATE INDEX index_user_info_user_id ON user_info (user_id)
            """.trimIndent())
        }
    }
}
