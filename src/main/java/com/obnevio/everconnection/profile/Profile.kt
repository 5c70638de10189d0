/*
 * Holds one contact profile as a Parcelable value for passing in an Intent or Bundle; only id,
 * name and namePinyin are required, and each list defaults to a fresh, mutable empty ArrayList.
 */
package com.obnevio.everconnection.profile

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.android.parcel.Parcelize

@Keep
@Parcelize
data class Profile(
    val id: Int,
    val name:String,
    val namePinyin:String,
    val gender:Int = com.obnevio.everconnection.profile.Gender.NOT_SET.value,
    val birthday:Int = 0,
    val birthPlace: ContactAddress? = null,
    val address: MutableList<ContactAddress> = ArrayList(),
    val company:String = "",
    val title:String = "",
    val phone: MutableList<String> = ArrayList(),
    val email: MutableList<String> = ArrayList(),
    val avatar:String = "",
    val themeId: Int = 1,
    val workExperience: MutableList<WorkExperience> = ArrayList(),
    val eduExperience: MutableList<EduExperience> = ArrayList(),
    val skills: MutableList<String> = ArrayList(),
    val thirdPartyAccount: MutableList<SocialAccount> = ArrayList()
):Parcelable
