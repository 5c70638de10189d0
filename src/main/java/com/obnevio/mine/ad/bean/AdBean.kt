/*
 * Holds the banner image URL, purchase URL and background color that AdManager parses.
 */
package com.obnevio.mine.ad.bean

/**
 * <b>功能描述：</b> 广告实体类  <br/>
 */
class AdBean  {
    var imgUrl: String? = null
    var purchaseUrl: String? = null
    var backgroundColor: String = ""
}
