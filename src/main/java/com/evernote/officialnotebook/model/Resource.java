/*
 * One resource parsed from setNoteResource JSON: hash, source and value strings, passed on to
 * EnmlNoteCreator.
 */
package com.evernote.officialnotebook.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

@Keep
public class Resource {

    @SerializedName("hash")
    public String hash;

    @SerializedName("src")
    public String src;

    @SerializedName("value")
    public String value;
}
