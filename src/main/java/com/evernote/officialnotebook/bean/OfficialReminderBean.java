/*
 * Gson-mapped, serializable flag for opening the home drawer, false unless the JSON sets it.
 */
package com.evernote.officialnotebook.bean;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@Keep
public class OfficialReminderBean implements Serializable {
    @SerializedName("isOpenHomeDrawer")
    public boolean isOpenHomeDrawer = false;
}
