/*
 * Rebuilds error_log_table with non-null operation and err_time columns and an autoincrement id,
 * copying all rows in one transaction.
 */
package com.evernote.android.room.migrations.legacy

import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.transaction

object Migration126To127ErrorLogs {
    fun migrate(db: SupportSQLiteDatabase) {
        db.transaction {
            execSQL("ALTER TABLE error_log_table RENAME TO error_log_table_old")
            execSQL(
                """
                CREATE TABLE error_log_table (
                    id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,
                    operation TEXT NOT NULL,
                    err_time INTEGER NOT NULL,
                    message TEXT DEFAULT NULL
                );
                """.trimIndent()
            )
            // Explicit id values are copied, so existing ids are kept and AUTOINCREMENT continues
            // after the largest copied id.
            execSQL("INSERT INTO error_log_table SELECT * FROM error_log_table_old")
            execSQL("DROP TABLE error_log_table_old")
        }
    }
}
