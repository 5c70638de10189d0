/*
 * Rebuilds data_loss_reports with guid as a non-null primary key and non-null flag columns. It
 * first deletes or repairs the null values that the new constraints would reject, then copies the
 * rows across. All steps run in one transaction, so any failure rolls back the whole table change.
 */
package com.evernote.android.room.migrations.legacy

import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.transaction

object Migration126To127DataLossReports {
    fun migrate(db: SupportSQLiteDatabase) {
        db.transaction {
            // no null guids allowed
            execSQL("DELETE FROM data_loss_reports WHERE guid IS NULL")

            // null fields can be corrected:
            execSQL("UPDATE data_loss_reports SET error_code = 1 WHERE error_code IS NULL")
            execSQL("UPDATE data_loss_reports SET do_not_prompt_user = 0 WHERE do_not_prompt_user IS NULL")

            // create the table
            execSQL("ALTER TABLE data_loss_reports RENAME TO data_loss_reports_old")
            execSQL(
                """
                CREATE TABLE data_loss_reports (
                    guid TEXT NOT NULL,
                    error_code INTEGER NOT NULL DEFAULT 0,
                    param TEXT DEFAULT NULL,
                    do_not_prompt_user INTEGER NOT NULL DEFAULT 0,
                    PRIMARY KEY (guid)
                );
                """.trimIndent()
            )
            // SELECT * copies by position: the old table must have exactly guid, error_code, param
            // and do_not_prompt_user in that order. Two old rows sharing a guid make this insert
            // fail.
            execSQL(
                """
                INSERT INTO data_loss_reports SELECT * FROM data_loss_reports_old
                """.trimIndent()
            )
            execSQL("DROP TABLE data_loss_reports_old")
        }
    }
}
