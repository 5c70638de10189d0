/*
 * Parcelable reminder timestamps that Room can embed, stored as nullable Longs in the task_date,
 * task_complete_date and task_due_date columns.
 */
package com.evernote.android.room.embedded

import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Ignore
import kotlinx.android.parcel.Parcelize

@Parcelize
data class NoteReminder(

    @ColumnInfo(name = "task_date")
    val timestamp: Long?,

    @ColumnInfo(name = "task_complete_date")
    val completeTimestamp: Long? = null,

    @ColumnInfo(name = "task_due_date")
    val dueTimestamp: Long? = null

) : Parcelable {

    /**
     * All-null instance; Room ignores this constructor.
     */
    @Ignore
    constructor() : this(null, null, null)
}
