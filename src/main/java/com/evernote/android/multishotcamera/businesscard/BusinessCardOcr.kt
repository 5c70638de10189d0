package com.evernote.android.multishotcamera.businesscard

import android.os.Parcelable

import androidx.annotation.Keep

import kotlinx.android.parcel.Parcelize

/**
 * Model to store OCR result from Business Card OCR API
 *
 */
@Keep
@Parcelize
data class BusinessCardOcr(val code: Int,
                           val message: String = "",
                           val result: MutableList<BusinessCardResult> = mutableListOf()
) : Parcelable
