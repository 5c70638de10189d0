/*
 * Gson model for a page entry with two text styles: an enable flag, an attributedText object
 * stored in the text field, and a url. getC2tObj resolves its Gson target to C2tSingleTextBean,
 * not to this class.
 */
package com.obnevio.c2t.bean;

import com.google.gson.annotations.SerializedName;

public class C2tMultipleTextBean {
    @SerializedName("enable")
    private boolean enable;

    @SerializedName("attributedText")
    private C2tAttributedTextBean text;

    @SerializedName("url")
    private String url;

    public C2tAttributedTextBean getText() {
        return text;
    }

    public String getUrl() {
        return url;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public void setText(C2tAttributedTextBean text) {
        this.text = text;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
