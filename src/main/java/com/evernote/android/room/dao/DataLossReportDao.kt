/*
 * Room DAO for data loss reports, adding a full-table read to the inherited BaseDao writes.
 */
package com.evernote.android.room.dao

import androidx.room.Dao
import androidx.room.Query
import com.evernote.android.room.entity.DataLossReport
import io.reactivex.Flowable

@Dao
interface DataLossReportDao : BaseDao<DataLossReport> {
    @Query("SELECT * FROM data_loss_reports")
    fun getAll(): Flowable<List<DataLossReport>>
}
