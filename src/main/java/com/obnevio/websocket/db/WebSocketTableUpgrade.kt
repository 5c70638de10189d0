/*
 * Creates the local table that stores socket messages as id, type and JSON data rows, and routes
 * database upgrades into that same creation step.
 */
package com.obnevio.websocket.db

import android.database.sqlite.SQLiteDatabase

import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.info

/**
 * des:数据库表的建表和版本升级类
 *
 */
object WebSocketTableUpgrade : AnkoLogger {

  /**
   * These column names and the table name repeat the values in WebSocketConstants.
   */
  const val TABLE_NAME = "websocket"
  const val ID = "id"
  const val TYPE = "type"
  const val DATA = "data"

  /**
   * Gives Java callers overloads, so they can omit the table name and version and get the
   * defaults.
   */
  @JvmOverloads
  fun createTable(
    db: SQLiteDatabase,
    tableName: String = TABLE_NAME,
    version: Int = 136
  ) {

    when {
      // Versions below 128 have no handling and throw, so an upgrade from them fails.
      version < 128 -> {
        throw RuntimeException("Please write the upgrade routine for version:$version")
      }
      else -> {
        // IF NOT EXISTS makes repeated calls no-ops, which lets upgrade call this on every
        // version.
        val sql = "CREATE TABLE IF NOT EXISTS $tableName (" +
            // 行id,主键
            "$ID VARCHAR (36) NOT NULL PRIMARY KEY, " +
            // 类型
            "$TYPE VARCHAR (36) DEFAULT (''), " +
            // json数据
            "$DATA  VARCHAR (4096) DEFAULT ('')" +
            ");"

        info(sql)
        db.execSQL(sql)
      }
    }
  }

  fun upgrade(db: SQLiteDatabase, version: Int) {
    /** 建表 */
    createTable(db, TABLE_NAME, version)
  }
}
