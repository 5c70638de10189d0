/*
 * Runs body in a transaction and returns its result. The transaction is marked successful only if
 * body returns; otherwise endTransaction rolls back and the exception propagates.
 */
package ext.android.arch.persistence.db

import androidx.sqlite.db.SupportSQLiteDatabase

inline fun <T> SupportSQLiteDatabase.transaction(exclusive: Boolean = true, body: SupportSQLiteDatabase.() -> T): T {
  if (exclusive) {
    beginTransaction()
  } else {
    beginTransactionNonExclusive()
  }
  try {
    val result = body()
    setTransactionSuccessful()
    return result
  } finally {
    endTransaction()
  }
}
