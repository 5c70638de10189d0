/*
 * Whether the page wants the share icon shown; false maps to INVISIBLE.
 */
package com.evernote.officialnotebook.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class ShareIconVisibility {
    @SerializedName("visibility")
    public boolean visibility;
}
