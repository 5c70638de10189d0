/*
 * Reads and writes business sync state: a business USN, an initial update count and a backfill
 * flag, each with a getter and setter; backfill setup needs an open SQLiteDatabase, and clearing
 * may throw IOException.
 */
package com.evernote.database.dao

import android.database.sqlite.SQLiteDatabase
import java.io.IOException

interface SyncDao {
    fun isBackFillingBusiness(): Boolean
    fun getBusinessUsn(): Int
    fun setBusinessUsn(usn: Int)

    fun getInitialUpdateCount(): Int
    fun setInitialUpdateCount(updateCount: Int)

    fun setIsBackFillingBusiness(backFilling: Boolean)

    fun needInitialUpdateCountForBackfill(): Boolean

    fun setupBackfill(db: SQLiteDatabase)

    @Throws(IOException::class)
    fun clearBusinessSyncState()
}
