/*
 * Creates the main space table and indexes on its owner and last-updater columns. The public
 * createTable and upgradeTable both route into the three-argument createTable, which throws for
 * versions below FIRST_CREATED_VERSION, logs once and then runs IF NOT EXISTS statements. Because
 * of that, calling it again on a database that already has the table and indexes changes nothing.
 */
package com.obnevio.cospace.database.dbupgrade

import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import com.obnevio.cospace.database.constant.CoSpaceTable
import java.util.logging.Logger

object CoSpaceTableUpgrade {
    @JvmField
    val LOGGER = Logger.getLogger(CoSpaceTableUpgrade::class.java.simpleName)

    const val FIRST_CREATED_VERSION = 130

    @JvmStatic
    @Throws(SQLException::class)
    fun createTable(db: SQLiteDatabase) {
        // The fixed value 136 is above the minimum of 130, so a fresh install always creates the
        // table.
        createTable(db, CoSpaceTable.TABLE_NAME, 136)
    }

    @JvmStatic
    @Throws(SQLException::class)
    fun upgradeTable(db: SQLiteDatabase, version: Int) {
        // The caller's version is passed through unchanged, so 129 throws while 130 or higher
        // creates the table if it is missing.
        createTable(db, CoSpaceTable.TABLE_NAME, version)
    }

    /**
     * 创建协作空间表及其索引
     */
    @Throws(SQLException::class)
    fun createTable(db: SQLiteDatabase, tableName: String, version: Int) {
        // The throw happens before the log line and the SQL, so a rejected version neither logs
        // nor alters the schema.
        if (version < FIRST_CREATED_VERSION) {
            throw RuntimeException("Please write the upgrade routine for version:$version")
        }

        // This is logged on every accepted call, even when the IF NOT EXISTS statements below end
        // up doing nothing.
        LOGGER.info("Create cooperation space table.")

        db.execSQL(
            "CREATE TABLE IF NOT EXISTS $tableName (guid VARCHAR PRIMARY KEY NOT NULL,name VARCHAR,join_permission INTEGER,owner_user_id VARCHAR,owner_user_name VARCHAR,update_user_id VARCHAR,update_user_name VARCHAR,create_time INTEGER,update_time VARCHAR,is_sharing INTEGER,note_count INTEGER,notebook_count INTEGER,member_count INTEGER,is_active INTEGER,shardId VARCHAR);"
        )

        // Both indexes name co_space directly instead of using tableName, so they always target
        // co_space regardless of the tableName argument.
        db.execSQL("CREATE INDEX IF NOT EXISTS co_space_owner_user_id ON co_space (owner_user_id)")
        db.execSQL("CREATE INDEX IF NOT EXISTS co_space_update_user_id ON co_space (update_user_id)")
    }
}
