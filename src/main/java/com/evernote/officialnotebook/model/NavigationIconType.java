/*
 * Gson target for setNavigationIconType, holding the page's numeric type value.
 */
package com.evernote.officialnotebook.model;

import com.google.gson.annotations.SerializedName;

public class NavigationIconType {

    @SerializedName("type")
    public int type;
}
