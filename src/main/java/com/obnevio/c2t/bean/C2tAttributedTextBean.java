/*
 * Gson model pairing a highlighted and a normal C2tTextBaseBean, read from JSON members of the
 * same names; C2tMultipleTextBean holds it under attributedText.
 */
package com.obnevio.c2t.bean;

import com.google.gson.annotations.SerializedName;

public class C2tAttributedTextBean {
    @SerializedName("highlighted")
    private C2tTextBaseBean highlighted;

    @SerializedName("normal")
    private C2tTextBaseBean normal;

    public C2tTextBaseBean getHighlighted() {
        return highlighted;
    }

    public C2tTextBaseBean getNormal() {
        return normal;
    }

    public void setHighlighted(C2tTextBaseBean highlighted) {
        this.highlighted = highlighted;
    }

    public void setNormal(C2tTextBaseBean normal) {
        this.normal = normal;
    }
}
