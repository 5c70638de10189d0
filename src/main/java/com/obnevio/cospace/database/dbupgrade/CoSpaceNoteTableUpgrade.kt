/*
 * Creates the table that records notes belonging to a space, for new installs and for upgrades.
 * Both public methods delegate to the three-argument createTable, which throws for versions below
 * FIRST_CREATED_VERSION and then issues a single CREATE TABLE IF NOT EXISTS, so repeated calls
 * leave an existing table untouched.
 */
package com.obnevio.cospace.database.dbupgrade

import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import com.obnevio.cospace.database.constant.CoSpaceNoteTable
import java.util.logging.Logger

object CoSpaceNoteTableUpgrade {
    @JvmField
    val LOGGER = Logger.getLogger(CoSpaceNoteTableUpgrade::class.java.simpleName)

    const val FIRST_CREATED_VERSION = 130

    @JvmStatic
    @Throws(SQLException::class)
    fun createTable(db: SQLiteDatabase) {
        // Passes the fixed value 136, which is not below 130, so a fresh install always passes the
        // version check.
        createTable(db, CoSpaceNoteTable.TABLE_NAME, 136)
    }

    @JvmStatic
    @Throws(SQLException::class)
    fun upgradeTable(db: SQLiteDatabase, version: Int) {
        // Any version below 130, for example 129, throws here before the database is touched.
        createTable(db, CoSpaceNoteTable.TABLE_NAME, version)
    }

    @Throws(SQLException::class)
    fun createTable(db: SQLiteDatabase, tableName: String, version: Int) {
        if (version < FIRST_CREATED_VERSION) {
            throw RuntimeException("Please write the upgrade routine for version:$version")
        }

        // Only guid is indexed, through its primary key, and no secondary index is created for
        // this table.
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS $tableName (guid VARCHAR PRIMARY KEY NOT NULL, space_notebook_guid VARCHAR,space_id VARCHAR,has_outer_user INTEGER,outer_user_count INTEGER,is_active INTEGER);"
        )
    }
}
