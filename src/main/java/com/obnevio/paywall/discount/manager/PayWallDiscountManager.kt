/*
 * Reads paywall discount settings from the remote configuration store and parses them with Gson
 * into the discount beans. From these it derives promo codes, localized texts, a new-user
 * eligibility check and a theme-matched icon URL. Each reader is gated by isEnable, which returns
 * false, so each falls back to an empty string, false or null, and populateNewUserDiscountUI
 * depends on getNewUserIconUrl. Nothing is cached, so every call re-reads and re-parses the
 * config, while pullDataActively asks the store to fetch the paywall namespace ahead of those
 * reads.
 */
package com.obnevio.paywall.discount.manager

import android.text.TextUtils
import android.widget.ImageView
import android.widget.LinearLayout
import com.bumptech.glide.Glide
import com.evernote.client.tracker.GATracker
import com.evernote.config.ConfigurationManager
import com.evernote.util.Global
import com.evernote.util.LocaleUtil
import com.google.gson.Gson
import com.obnevio.paywall.discount.bean.PayWallDiscountBean
import com.obnevio.paywall.discount.bean.PayWallDiscountNewUserBean
import com.obnevio.paywall.discount.constant.PayWallDiscountConstants
import com.obnevio.paywall.discount.constant.PayWallDiscountConstants.APOLLO_KEY_PAYWALL_NEW_REGISTER_USER
import com.obnevio.utils.DarkModeUtils

object PayWallDiscountManager {

    fun isEnable() : Boolean {
        return false
    }

    /**
     * An empty key or empty config value yields null without parsing, and a Gson exception is
     * printed and also yields null; reified T lets T::class.java name the bean.
     */
    private inline fun <reified T> convertDataToBean(key: String): T? {
        //void策略，不获取
        if (TextUtils.isEmpty(key)) {
            return null
        }
        val value = ConfigurationManager.getInstance().getConfig(key, "") as String
        var result: T? = null
        if (!TextUtils.isEmpty(value)) {
            try {
                val gson = Gson()
                result = gson.fromJson(value, T::class.java)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return result
    }

    /**
     * 根据apollo策略，返回不同的promote_code
     */
    fun getPromoCode(key: String): String {
        //void策略，不查询产品词
        if (TextUtils.isEmpty(key)) {
            return ""
        }
        if (isEnable()) {
            val bean: PayWallDiscountBean? = convertDataToBean(key)

            if (null != bean) {
                val promotionText = bean.text
                val promotionTextStr = if (LocaleUtil.isLocaleChinese()) promotionText?.cn
                else promotionText?.en
                // The code is returned only when the current locale's text is non-empty: a Chinese
                // locale with an empty cn gives "" even when promo_code is set.
                if (TextUtils.isEmpty(promotionTextStr)) {
                    return ""
                }
                return bean.promotionCode
            }
        }
        return ""
    }

    /**
     * 获取不同语言的产品描述文本，可在UI里面展示
     */
    fun getDiscountText(key: String) : String {
        if (isEnable()) {
            val bean: PayWallDiscountBean? = convertDataToBean(key)
            if (null != bean) {
                val promotionText = bean.text
                // A missing text object or a missing locale field falls back to "".
                return if (LocaleUtil.isLocaleChinese()) promotionText?.cn ?:""
                else promotionText?.en ?:""
            }
        }
        return ""
    }

    /**
     * 是否满足新用户条件，需要满足两个条件
     * 账号创建天数小于配置的天数
     * 用户账户类型尚未达到配置的目标类型
     */
    fun checkNewUserDiscountNeedShow(): Boolean {
        if (!isEnable()) {
            return false
        }
        var accountCreateExceedDays = false
        var userAccountTypeConform = false
        val account = Global.accountManager().account
        val userPremium = account.info().isUserPremium
        val userPro = account.info().isUserPro
        val accountCreateTimeStap = account.info().accountCreatedDate
        val newUser: PayWallDiscountNewUserBean? = convertDataToBean(APOLLO_KEY_PAYWALL_NEW_REGISTER_USER)
        // A missing config leaves both flags true, so any account qualifies.
        if (newUser == null) {
            accountCreateExceedDays = true
            userAccountTypeConform = true
        } else {
            // Whole days since creation, truncated: an account 2.5 days old counts as 2, so days =
            // 3 passes (3 > 2) but days = 2 fails.
            val accountEnableDays = (System.currentTimeMillis() - accountCreateTimeStap) / (24L * 60 * 60 * 1000)
            accountCreateExceedDays = newUser.days > accountEnableDays
            // A pro target excludes pro users, a premium target excludes both premium and pro
            // users, and an empty or unknown target excludes no one.
            if (!TextUtils.isEmpty(newUser.targetAccountType)) {
                if (newUser.targetAccountType == PayWallDiscountConstants.TARGET_ACCOUNT_TYPE_PRO) {
                    userAccountTypeConform = !userPro
                } else if (newUser.targetAccountType == PayWallDiscountConstants.TARGET_ACCOUNT_TYPE_PREMIUM) {
                    userAccountTypeConform = !(userPremium || userPro)
                } else {
                    userAccountTypeConform = true
                }
            } else {
                userAccountTypeConform = true
            }
        }
        return accountCreateExceedDays && userAccountTypeConform
    }

    /**
     * 获取apollo返回的icon URl
     */
    fun getNewUserIconUrl() : String {
        if (isEnable()) {
            val newUser: PayWallDiscountNewUserBean? = convertDataToBean(APOLLO_KEY_PAYWALL_NEW_REGISTER_USER)
            // Only the 3x icon set is read, with dark or light chosen by DarkModeUtils.
            return if (newUser?.icon?.x3 != null) {
                if (DarkModeUtils.isDarkMode()) {
                    newUser.icon!!.x3!!.dark
                } else {
                    newUser.icon!!.x3!!.light
                }
            } else {
                ""
            }
        }
        return ""
    }

    /**
     * 新用户折扣条件判断，取到数据，设置数据
     */
    fun getNewUserPromoCodeBean(): PayWallDiscountNewUserBean? {
        if (isEnable()) {
            if (checkNewUserDiscountNeedShow()) {
                // The config is parsed again here, and because a missing config lets the check
                // pass, this can still return null.
                return convertDataToBean<PayWallDiscountNewUserBean>(APOLLO_KEY_PAYWALL_NEW_REGISTER_USER)
            }
        }
        return null
    }

    /**
     * 提前主动拉取策略信息
     */
    fun pullDataActively() {
        if (isEnable()) {
            ConfigurationManager.getInstance().fetchAppConfigByUrl(PayWallDiscountConstants.NAME_SPACE_PAY_WALL)
        }
    }

    fun populateNewUserDiscountUI(ivNewUserDiscount : ImageView) {
        val iconUrl = getNewUserIconUrl()
        // An empty URL leaves the view untouched; otherwise Glide loads the image asynchronously,
        // the view's layout params are replaced with WRAP_CONTENT ones, and a show event is
        // tracked.
        if (!TextUtils.isEmpty(iconUrl)) {
            Glide.with(ivNewUserDiscount)
                .load(iconUrl).into(ivNewUserDiscount)
            ivNewUserDiscount.layoutParams = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            GATracker.trackEvent("new_user_discount_banner", "show_new_user_discount_banner", " ")
        }
    }
}
