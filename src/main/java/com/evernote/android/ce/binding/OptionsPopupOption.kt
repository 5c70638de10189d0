/*
 * Describes one options popup entry: id and label are required, icon is optional, and type
 * defaults to NORMAL, for Moshi and Parcelize.
 */
package com.evernote.android.ce.binding

import android.os.Parcelable
import com.squareup.moshi.JsonClass
import kotlinx.android.parcel.Parcelize

@JsonClass(generateAdapter = true)
@Parcelize
data class OptionsPopupOption(
    val id: String,
    val label: String,
    val icon: String? = null,
    val type: OptionsPopupOptionType = OptionsPopupOptionType.NORMAL
) : Parcelable
