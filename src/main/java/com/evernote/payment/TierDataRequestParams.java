/*
 * Carries three strings that Gson reads or writes under the JSON keys auth, promoCode and offer.
 */
package com.evernote.payment;

import com.google.gson.annotations.SerializedName;

public class TierDataRequestParams
{

    public TierDataRequestParams()
    {
    }

    @SerializedName("auth")
    public String mAuth;
    @SerializedName("promoCode")
    public String promoCode;
    @SerializedName("offer")
    public String offer;
}
