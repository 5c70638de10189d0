/*
 * Rebuilds usn_state so that each row gets an explicit autoincrement id taken from its old rowid,
 * and initial_update_count and is_backfilling_business become NOT NULL. NULLs in those two columns
 * are set to 0 first. No rows are deleted because every other column stays nullable, and one
 * transaction wraps all steps.
 */
package com.evernote.android.room.migrations.legacy

import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.transaction

object Migration126To127UsnStateTable {
    fun migrate(db: SupportSQLiteDatabase) {
        db.transaction {
            db.execSQL("""
                UPDATE usn_state SET initial_update_count = 0 WHERE initial_update_count IS NULL
            """.trimIndent())

            db.execSQL("""
                UPDATE usn_state SET is_backfilling_business = 0 WHERE is_backfilling_business IS NULL
            """.trimIndent())

            db.execSQL("""
                ALTER TABLE usn_state RENAME TO usn_state_old
            """.trimIndent())

            db.execSQL("""
                    CREATE TABLE usn_state (
                        usn INTEGER DEFAULT 0,
                        business_usn INTEGER DEFAULT 0,
                        msg_max_event_id INTEGER DEFAULT 0,
                        initial_update_count INTEGER NOT NULL DEFAULT 0,
                        is_backfilling_business INTEGER NOT NULL DEFAULT 0,
                        id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT
                );
            """.trimIndent())

            // The columns are listed instead of using SELECT * because rowid has to fill the sixth
            // position, id. A row with rowid 1 therefore keeps id 1.
            db.execSQL("""
                INSERT INTO usn_state
                SELECT  usn,
                        business_usn,
                        msg_max_event_id,
                        initial_update_count,
                        is_backfilling_business,
                        `rowid`
                FROM usn_state_old
            """.trimIndent())

            db.execSQL("""
                DROP TABLE usn_state_old
            """.trimIndent())
        }
    }
}
