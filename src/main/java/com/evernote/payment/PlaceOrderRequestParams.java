/*
 * Gson-serialized parameters for placing an order; each field is written under its SerializedName
 * key, with channel as an integer and the rest, including proratedPay, as strings.
 */
package com.evernote.payment;

import com.google.gson.annotations.SerializedName;

public class PlaceOrderRequestParams {

    @SerializedName("auth")
    public String mAuth;

    @SerializedName("sku")
    public String sku;

    @SerializedName("offer")
    public String offer;

    @SerializedName("version")
    public String version;

    @SerializedName("store")
    public String store;

    @SerializedName("channel")
    public int channel;

    @SerializedName("proratedPay")
    public String proratedPay;
}
