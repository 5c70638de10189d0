/*
 * Creates the space member table and its two lookup indexes, either on a fresh database or during
 * an upgrade. Both public entry points go through the three-argument createTable, which rejects
 * versions below FIRST_CREATED_VERSION and otherwise runs idempotent IF NOT EXISTS statements.
 */
package com.obnevio.cospace.database.dbupgrade

import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import com.obnevio.cospace.database.constant.CoSpaceMemberTable
import java.util.logging.Logger

object CoSpaceMemberTableUpgrade {
    @JvmField
    val LOGGER = Logger.getLogger(CoSpaceMemberTableUpgrade::class.java.simpleName)

    /**
     * Lowest version createTable accepts: with 129 it throws a RuntimeException, and with 130 or
     * higher it creates the table.
     */
    const val FIRST_CREATED_VERSION = 130

    @JvmStatic
    @Throws(SQLException::class)
    fun createTable(db: SQLiteDatabase) {
        // The fresh-install path passes the fixed value 136, which is at least 130, so the version
        // check never fails here.
        createTable(db, CoSpaceMemberTable.TABLE_NAME, 136)
    }

    @JvmStatic
    @Throws(SQLException::class)
    fun upgradeTable(db: SQLiteDatabase, version: Int) {
        // The upgrade path forwards the caller's version unchanged, so an old version reaches the
        // check below and throws before any SQL runs.
        createTable(db, CoSpaceMemberTable.TABLE_NAME, version)
    }

    @Throws(SQLException::class)
    fun createTable(db: SQLiteDatabase, tableName: String, version: Int) {
        if (version < FIRST_CREATED_VERSION) {
            throw RuntimeException("Please write the upgrade routine for version:$version")
        }

        // The composite key allows one user in many spaces and many users in one space, but a
        // second row for the same user and space pair is rejected.
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS $tableName (user_id VARCHAR,space_id VARCHAR,avatar_url VARCHAR,user_name VARCHAR,role INTEGER,join_time INTEGER,is_active BOOLEAN,PRIMARY KEY (user_id, space_id));"
        )
        // These indexes name co_space_member literally instead of using tableName, so with any
        // other tableName they still target co_space_member.
        db.execSQL("CREATE INDEX IF NOT EXISTS co_space_member_user_id ON co_space_member (user_id)")
        db.execSQL("CREATE INDEX IF NOT EXISTS co_space_member_space_id ON co_space_member (space_id)")
    }
}
