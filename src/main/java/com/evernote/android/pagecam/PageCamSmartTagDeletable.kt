/*
 * Pairs a smart tag with a mutable deleted flag, which the holder changes in place.
 */
package com.evernote.android.pagecam

import android.annotation.SuppressLint
import android.os.Parcelable

import kotlinx.android.parcel.Parcelize

@SuppressLint("ParcelCreator")
@Parcelize
data class PageCamSmartTagDeletable(val tag: PageCamSmartTag, var deleted: Boolean) : Parcelable
