/*
 * Gson model for one paywall discount config, which pairs a promo code with its Chinese and
 * English display texts.
 */
package com.obnevio.paywall.discount.bean

import com.google.gson.annotations.SerializedName

open class PayWallDiscountBean {

    @SerializedName("text")
    var text: PayWallTextBean? = null

    @SerializedName("promo_code")
    var promotionCode = ""

    class PayWallTextBean {

        @SerializedName("cn")
        var cn = ""

        @SerializedName("en")
        var en = ""
    }
}
