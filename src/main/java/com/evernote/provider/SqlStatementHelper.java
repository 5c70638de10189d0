/*
 * Appends the SQL fragment, then the column name, to the given builder, and executes the result.
 */
package com.evernote.provider;

import android.database.sqlite.SQLiteDatabase;

public final class SqlStatementHelper {

  public static void appendAndExecSql(
      StringBuilder builder, String sql, String columnName, SQLiteDatabase db) {
    builder.append(sql).append(columnName);
    db.execSQL(builder.toString());
  }
}
