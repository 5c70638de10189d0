/*
 * Generic Room write operations shared by the entity DAOs; inserts and updates abort on a
 * conflicting row, so duplicates fail instead of replacing.
 */
package com.evernote.android.room.dao

import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Update

interface BaseDao<T> {

    @Insert(onConflict = OnConflictStrategy.ABORT)
    fun insert(vararg data: T)

    @Insert(onConflict = OnConflictStrategy.ABORT)
    fun insert(data: List<T>)

    @Update(onConflict = OnConflictStrategy.ABORT)
    fun update(data: T)

    @Delete
    fun delete(vararg data: T)
}
