/*
 * Turns calls from a web page's JavaScript into native paywall actions. The page calls
 * handleJavascriptEvent with a command name and an extra string, and the matching IPaywallAction
 * method runs on whatever action is set at that moment. Only the upgrade command reads extra,
 * parsing it as JSON into UpgradeType.
 */
package com.obnevio.supernote.paywall.view

import android.webkit.JavascriptInterface
import androidx.annotation.Keep
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

/**
 * 购买提额组件与web层通信的桥梁
 */
class PaywallBridge(
    /**
     * 组件提供的通信操作
     */
    @JvmField
    var action: IPaywallAction? = null
) {
    interface IPaywallAction {
        /**
         * 设置页面信息
         */
        fun setupWebviewInfo()

        /**
         * 开通会员
         */
        fun startFreetrial()

        /**
         * 升级会员
         */
        fun startUpgrade(type: UpgradeType?)

        /**
         * 取消升级会员
         */
        fun cancel()
    }

    /**
     * js 调用
     *
     * @param command 指令
     * @param extra 信息
     */
    @JavascriptInterface
    fun handleJavascriptEvent(command: String, extra: String) {
        // Commands must match the constants below exactly, including case. An unknown command or a
        // null action does nothing, and this runs on the WebView's bridge thread rather than the
        // main thread.
        when (command) {
            READY_COMMAND -> action?.setupWebviewInfo()
            FREETRIAL_COMMAND -> action?.startFreetrial()
            UPGRADE_COMMAND -> {
                val upgradeType = try {
                    // Gson returns null for an empty extra, so startUpgrade can receive null.
                    Gson().fromJson(extra, UpgradeType::class.java)
                } catch (e: Throwable) {
                    // Malformed JSON falls back to the upgrade type with an empty promo code.
                    UpgradeType(UPGRADE_TYPE, "")
                }
                action?.startUpgrade(upgradeType)
            }
            CANCEL_COMMAND -> action?.cancel()
        }
    }

    /**
     * Upgrade type:
     *  type 1: FREETRIAL
     *  type 2: UPGRADE
     */
    @Keep
    data class UpgradeType(
        @SerializedName("type")
        val type: Int?,
        @SerializedName("promoCode")
        val promoCode: String?,
    )

    companion object {
        /**
         * 升级类型: 升级
         */
        const val UPGRADE_TYPE = 2
        /**
         * 升级类型: 开通
         */
        const val FREETRIAL_TYPE = 1

        /**
         * 页面初始化准备完成
         */
        const val READY_COMMAND = "ready"

        /**
         * 点击开通
         */
        const val FREETRIAL_COMMAND = "freetrail"

        /**
         * 点击升级
         */
        const val UPGRADE_COMMAND = "upgrade"

        /**
         * 点击取消
         */
        const val CANCEL_COMMAND = "cancel"
    }
}
