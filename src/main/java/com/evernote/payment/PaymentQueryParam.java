/*
 * Gson-serialized parameters for an order query: auth token, order number, integer channel and
 * offer, each under its SerializedName key.
 */
package com.evernote.payment;

import com.google.gson.annotations.SerializedName;

public class PaymentQueryParam {

    @SerializedName("auth")
    public String mAuth;

    @SerializedName("orderNumber")
    public String mOrderNumber;

    @SerializedName("channel")
    public int mChannel;

    @SerializedName("offer")
    public String mOffer;
}
