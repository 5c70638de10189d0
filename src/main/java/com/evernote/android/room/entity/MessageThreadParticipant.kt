/*
 * Room row tying a participant to a message thread; it is also Parcelable, so it can be passed
 * between Android components.
 */
package com.evernote.android.room.entity

import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import kotlinx.android.parcel.Parcelize

/**
 * The composite key allows each thread and participant pair only once.
 */
@Entity(tableName = "message_thread_participants", primaryKeys = ["message_thread_id", "participant_id"])
@Parcelize
data class MessageThreadParticipant(

    @ColumnInfo(name = "message_thread_id") val messageThreadId: Int,

    @ColumnInfo(name = "participant_id") val identityId: Int) : Parcelable
