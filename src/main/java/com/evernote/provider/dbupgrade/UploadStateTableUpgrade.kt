/*
 * Creates and rebuilds the note_upload_state table, choosing a schema by database version.
 * createTable builds the live table directly. upgrade builds a _new table, empties it, drops the
 * old one and renames the new one into place, so no old rows are carried over.
 */
package com.evernote.provider.dbupgrade

import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

object UploadStateTableUpgrade {

    const val TABLE_NAME = "note_upload_state"

    @JvmStatic
    @JvmOverloads
    @Throws(SQLException::class)
    fun createTable(db: SQLiteDatabase, version: Int = 136) {
        createTable(db, TABLE_NAME, version)
    }

    @JvmStatic
    @Throws(SQLException::class)
    fun upgrade(db: SQLiteDatabase, version: Int) {
        val tempTableName = "${TABLE_NAME}_new"
        createTable(db, tempTableName, version)

        // CREATE TABLE IF NOT EXISTS keeps a _new table left from an earlier attempt, so its rows
        // are cleared here.
        db.execSQL("DELETE FROM $tempTableName;")

        // Replace the old table with the new one:
        db.execSQL("DROP TABLE $TABLE_NAME")
        db.execSQL("ALTER TABLE $tempTableName RENAME TO $TABLE_NAME")
    }

    @Throws(SQLException::class)
    private fun createTable(db: SQLiteDatabase, tableName: String, version: Int) {
        // Choose the version of table schema to create:
        when (version) {
            // The schemas for 121 and 136 are the same. Any other version, such as 130, throws
            // before any table is dropped.
            121 -> {
                val sql = """
                    CREATE TABLE IF NOT EXISTS $tableName (
                        note_guid VARCHAR(36) PRIMARY KEY,
                        edited_during_upload INTEGER DEFAULT 0);
                """.trimIndent()
                db.execSQL(sql)
            }
            136 -> {
                val sql = """
                    CREATE TABLE IF NOT EXISTS $tableName (
                        note_guid VARCHAR(36) PRIMARY KEY,
                        edited_during_upload INTEGER DEFAULT 0);
                """.trimIndent()
                db.execSQL(sql)
            }
            else ->
                // No create statement found for the specified version
                throw RuntimeException("Please write the upgrade routine for version:$version")
        }
    }
}
