package com.evernote.database.dao

import android.database.sqlite.SQLiteDatabase
import java.io.IOException

interface SyncDao {
    val isBackFillingBusiness: Boolean
    var businessUsn: Int

    var initialUpdateCount: Int

    fun setIsBackFillingBusiness(backFilling: Boolean)

    fun needInitialUpdateCountForBackfill(): Boolean

    fun setupBackfill(db: SQLiteDatabase)

    @Throws(IOException::class)
    fun clearBusinessSyncState()
}
