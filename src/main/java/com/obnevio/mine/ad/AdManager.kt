/*
 * Builds the personal page banner ad from remote configuration. It returns an AdBean only for
 * accounts with a China profile whose config value is non-empty, parseable JSON, and null in every
 * other case.
 */
package com.obnevio.mine.ad

import android.text.TextUtils

import com.evernote.config.ConfigurationManager
import com.obnevio.mine.ad.bean.AdBean
import com.obnevio.mine.ad.constants.MineConstants.AD_KEY_BACKGROUND_COLOR
import com.obnevio.mine.ad.constants.MineConstants.AD_KEY_IMG_URL
import com.obnevio.mine.ad.constants.MineConstants.AD_KEY_PURCHASE_URL
import com.obnevio.mine.ad.constants.MineConstants.APOLLO_KEY_MINE_AD_BANNER

import org.json.JSONObject
import com.evernote.util.Global

object AdManager {

    fun fetchData(): AdBean? {
        if (!Global.accountManager().account.info().isChinaProfile) {
            return null
        }
        // Defaults to an empty string, so a missing key returns null at the check below.
        val config = ConfigurationManager.getInstance().getConfig<String?>(APOLLO_KEY_MINE_AD_BANNER, "")
        if (TextUtils.isEmpty(config)) {
            return null
        }
        var adBean: AdBean? = null
        try {
            // Malformed JSON throws here before any bean is made, so the catch leaves adBean null.
            // For valid JSON, optString fills each missing field with an empty string.
            val jsonObject = JSONObject(config)
            adBean = AdBean()
            adBean.imgUrl = jsonObject.optString(AD_KEY_IMG_URL)
            adBean.purchaseUrl = jsonObject.optString(AD_KEY_PURCHASE_URL)
            adBean.backgroundColor = jsonObject.optString(AD_KEY_BACKGROUND_COLOR)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return adBean
    }
}
