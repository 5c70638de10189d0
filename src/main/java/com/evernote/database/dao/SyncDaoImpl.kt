/*
 * Reads and writes the usn_state table that tracks business sync progress: the business USN, an
 * initial update count and a backfilling flag. Each getter projects one column through
 * ENQueryBuilder and converts it. Each setter goes through the updateSyncStateTable extensions,
 * which update every row of the table. setupBackfill resets all three columns, and
 * clearBusinessSyncState rebuilds the table.
 */
package com.evernote.database.dao

import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase

import com.evernote.android.data.Converter
import com.evernote.client.AppAccount
import com.evernote.provider.ENQueryBuilder

import java.io.IOException

class SyncDaoImpl(@JvmField val account: AppAccount) : SyncDao {

    @Throws(Exception::class)
    override fun isBackFillingBusiness(): Boolean {
        return ENQueryBuilder.db("usn_state")
            .projection("is_backfilling_business")
            .fetch(account)
            .toValue(Converter.BOOLEAN)
            .get()
    }

    /**
     * This is true only while backfilling and while the stored count is still 0, for example right
     * after setupBackfill zeroes it.
     */
    override fun needInitialUpdateCountForBackfill(): Boolean {
        return isBackFillingBusiness() && getInitialUpdateCount() == 0
    }

    @Throws(Exception::class)
    override fun getInitialUpdateCount(): Int {
        return ENQueryBuilder.db("usn_state")
            .projection("initial_update_count")
            .fetch(account)
            .toValue(Converter.INT)
            .get().toInt()
    }

    @Throws(Exception::class)
    override fun setInitialUpdateCount(updateCount: Int) {
        account.updateSyncStateTable { it.put("initial_update_count", updateCount) }
    }

    @Throws(Exception::class)
    override fun getBusinessUsn(): Int {
        return ENQueryBuilder.db("usn_state")
            .projection("business_usn")
            .fetch(account)
            .toValue(Converter.INT)
            .get().toInt()
    }

    @Throws(Exception::class)
    override fun setBusinessUsn(usn: Int) {
        account.updateSyncStateTable { it.put("business_usn", usn) }
    }

    @Throws(Exception::class)
    override fun setIsBackFillingBusiness(backFilling: Boolean) {
        account.updateSyncStateTable { it.put("is_backfilling_business", backFilling) }
    }

    @Throws(Exception::class)
    override fun setupBackfill(db: SQLiteDatabase) {
        // These writes use the database passed in, not account.databaseHelper, and the flag is set
        // only after both counters are zeroed.
        db.updateSyncStateTable { it.put("business_usn", 0) }
        db.updateSyncStateTable { it.put("initial_update_count", 0) }
        db.updateSyncStateTable { it.put("is_backfilling_business", true) }
    }

    @Throws(IOException::class)
    override fun clearBusinessSyncState() {
        // Deleting every row and inserting one with business_usn 0 leaves exactly one row for the
        // later WHERE-less updates; the other columns take the table's defaults.
        account.databaseHelper.writableDatabase.delete("usn_state", null, null)
        account.databaseHelper.writableDatabase.insert("usn_state", null, ContentValues().apply { put("business_usn", 0) })
    }

}
