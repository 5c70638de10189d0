/*
 * Room DAO for duplicate remote notebooks, adding a full-table read to the inherited BaseDao
 * writes.
 */
package com.evernote.android.room.dao

import androidx.room.Dao
import androidx.room.Query
import com.evernote.android.room.entity.DuplicateRemoteNotebook
import io.reactivex.Flowable

@Dao
interface DuplicateRemoteNotebookDao : BaseDao<DuplicateRemoteNotebook> {
    /**
     * Room emits this list again after each change to the table.
     */
    @Query("SELECT * FROM duplicate_remote_notebooks")
    fun getAll(): Flowable<List<DuplicateRemoteNotebook>>
}
