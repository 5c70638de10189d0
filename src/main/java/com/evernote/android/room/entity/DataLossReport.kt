/*
 * Room entity for the data_loss_reports table that stores one row per guid with an EDAM error
 * code, an optional parameter string and a do-not-prompt flag; @Parcelize lets a report travel in
 * a Bundle or Intent.
 */
package com.evernote.android.room.entity

import android.os.Parcelable
import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey
import androidx.room.TypeConverters
import com.evernote.android.room.converter.EDAMErrorCodeConverter
import com.evernote.edam.error.EDAMErrorCode
import kotlinx.android.parcel.Parcelize

/**
 * The defaults let a report be built from just a guid: error code UNKNOWN, no parameter and the
 * flag false. EDAMErrorCodeConverter maps the enum to a column type Room can store.
 */
@Entity(tableName = "data_loss_reports")
@TypeConverters(EDAMErrorCodeConverter::class)
@Parcelize
data class DataLossReport(
        @PrimaryKey
        val guid: String,
        @ColumnInfo(name = "error_code")
        val errorCode: EDAMErrorCode = EDAMErrorCode.UNKNOWN,
        @ColumnInfo(name = "param")
        val parameter: String? = null,
        @ColumnInfo(name = "do_not_prompt_user")
        val doNotPromptUser: Boolean = false
) : Parcelable
