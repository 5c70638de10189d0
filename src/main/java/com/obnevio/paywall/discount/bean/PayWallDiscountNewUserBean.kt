/*
 * Gson model for the new-user discount config: days sets the account-age limit,
 * target_account_type the tier check, and icon holds 2x and 3x URL sets, each with dark and light
 * variants.
 */
package com.obnevio.paywall.discount.bean

import com.google.gson.annotations.SerializedName

open class PayWallDiscountNewUserBean {

    @SerializedName("days")
    var days = 0

    @SerializedName("icon")
    var icon: IconBean? = null

    @SerializedName("promo_code")
    var promotionCode = ""

    @SerializedName("target_account_type")
    var targetAccountType = ""

    //新用户营销对用的icon url
    class IconBean {

        @SerializedName("2x")
        var x2: IconSizeBean? = null

        @SerializedName("3x")
        var x3: IconSizeBean? = null

        class IconSizeBean {
            @SerializedName("dark")
            var dark = ""

            @SerializedName("light")
            var light = ""
        }
    }
}
