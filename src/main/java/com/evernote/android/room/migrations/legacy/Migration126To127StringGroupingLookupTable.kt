/*
 * Rebuilds string_grouping_lookup so that start_char becomes a NOT NULL primary key, keeping every
 * row that has a start_char. The steps delete rejected rows, rename the table aside, create the
 * new table under the old name, copy the rows and drop the old copy, all in one transaction that
 * rolls back as a unit.
 */
package com.evernote.android.room.migrations.legacy

import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.transaction

object Migration126To127StringGroupingLookupTable {
    fun migrate(db: SupportSQLiteDatabase) {
        db.transaction {
            // This must run before the copy, because a NULL start_char would break the NOT NULL
            // constraint and roll the whole transaction back.
            db.execSQL("""
                DELETE FROM string_grouping_lookup WHERE start_char IS NULL
            """.trimIndent())

            db.execSQL("""
                ALTER TABLE string_grouping_lookup RENAME TO string_grouping_lookup_old
            """.trimIndent())

            db.execSQL("""
                    CREATE TABLE string_grouping_lookup (
                        start_char TEXT NOT NULL,
                        group_char TEXT DEFAULT NULL,
                        PRIMARY KEY (start_char)
                );
            """.trimIndent())

            // SELECT * copies by position, so the old table must hold exactly start_char then
            // group_char, and two rows sharing a start_char would fail the primary key.
            db.execSQL("""
                INSERT INTO string_grouping_lookup SELECT * FROM string_grouping_lookup_old
            """.trimIndent())

            db.execSQL("""
                DROP TABLE string_grouping_lookup_old
            """.trimIndent())
        }
    }
}
