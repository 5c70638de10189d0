/*
 * Gson model for one page entry under KEY_EB_PROFILE_C2T. handleC2tSingleText reads its enable
 * flag, bilingual text and url to show, label and open a prompt. On internal builds the url setter
 * receives the host-rewritten URL.
 */
package com.obnevio.c2t.bean;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

public class C2tSingleTextBean {
    @SerializedName("enable")
    private boolean enable;

    @SerializedName("text")
    private C2tTextBaseBean text;

    @SerializedName("url")
    private String url;

    public C2tTextBaseBean getText() {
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

    public void setText(C2tTextBaseBean text) {
        this.text = text;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @NonNull
    @Override
    public String toString() {
        return super.toString();
    }
}
