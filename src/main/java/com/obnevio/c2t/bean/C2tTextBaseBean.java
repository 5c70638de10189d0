/*
 * getC2tConfigText picks cn under a Chinese locale and en otherwise, and turns a null value into
 * an empty string.
 */
package com.obnevio.c2t.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 代表着中英文本的bean
 */
public class C2tTextBaseBean {
    @SerializedName("cn")
    private String cn;
    @SerializedName("en")
    private String en;

    public String getCn() {
        return cn;
    }

    public String getEn() {
        return en;
    }

    public void setCn(String cn) {
        this.cn = cn;
    }

    public void setEn(String en) {
        this.en = en;
    }
}
