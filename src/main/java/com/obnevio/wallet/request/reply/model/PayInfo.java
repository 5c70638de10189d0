/*
 * Payment parameters held as strings for Gson mapping.
 */
package com.obnevio.wallet.request.reply.model;

import com.google.gson.annotations.SerializedName;

public class PayInfo {

    /**
     * Binds the JSON key package, a Java reserved word, to pkg.
     */
    @SerializedName("package")
    public String pkg;
    public String appid;
    public String sign;
    public String partnerid;
    public String prepayid;
    public String noncestr;
    public String timestamp;
    public String _EXPIRE_TIME;

}
