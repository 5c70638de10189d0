/*
 * Room type converters that store SubscriptionSettings as its int value. Ints that match no
 * constant read back as NONE, so the read side never yields null.
 */
package com.evernote.android.room.converter

import androidx.room.TypeConverter
import com.evernote.android.room.types.sync.SubscriptionSettings

object SubscriptionSettingsConverter {
    @TypeConverter
    @JvmStatic
    fun intToSubscriptionSettings(value: Int) = SubscriptionSettings.findByValue(value) ?: SubscriptionSettings.NONE

    @TypeConverter
    @JvmStatic
    fun subscriptionSettingsToInt(subscriptionSettings: SubscriptionSettings) = subscriptionSettings.value
}
