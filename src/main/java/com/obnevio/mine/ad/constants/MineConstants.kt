/*
 * Holds the remote configuration key for the personal page banner and the JSON field names that
 * AdManager reads from its value.
 */
package com.obnevio.mine.ad.constants

/**
 * <b>功能描述：</b> 我的页面常量  <br/>
 */
object MineConstants {

    // 广告banner的配置

    const val APOLLO_KEY_MINE_AD_BANNER: String = "personal_center_ad_info_plus_deeplink"
    const val AD_KEY_IMG_URL: String = "imgUrl"
    const val AD_KEY_PURCHASE_URL: String = "purchaseUrl"
    const val AD_KEY_BACKGROUND_COLOR: String = "backgroundColor"




    //微信的APPID
    const val APPID_IN_WX: String = ""
}
