/*
 * Holds one contact's details as a value that can be written to and read from an Android Parcel.
 */
package com.obnevio.everconnection.profile

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.android.parcel.Parcelize

/**
 * Keep stops code shrinking from removing or renaming the class, and Parcelize generates the
 * Parcel code from the constructor properties.
 */
@Keep
@Parcelize
data class Contact
/**
 * Every parameter has a default, so a bare Contact() is valid; the var fields count toward data
 * class equality, so changing one changes hashCode.
 */
constructor(val id: Int = 0,
            val profileId: Int = 0,
            val contactProfileId: Int = 0,
            var name: String = "",
            var namePinyin: String = "",
            val gender: Int = Gender.NOT_SET.value,
            val birthday: Int = 0,
            val birthPlace: ContactAddress? = null,
            var address: ArrayList<ContactAddress> = arrayListOf(),
            var company: String = "",
            var title: String = "",
            val phone: ArrayList<String> = arrayListOf(),
            val email: ArrayList<String> = arrayListOf(),
            val avatar: String = "",
            val themeId: Int = 1,
            val workExperience: List<WorkExperience> = arrayListOf(),
            val eduExperience: List<EduExperience> = arrayListOf(),
            val skills: List<String> = arrayListOf(),
            val thirdPartyAccount: ArrayList<SocialAccount> = arrayListOf(),
            val created: String = "0",
            val updated: String = "0",
            val latestContact: String = "0",
            val tag: List<ContactTag> = arrayListOf()) : Parcelable
