/*
 * Shows a web-hosted paywall in a WebView and connects it to native trial, upgrade and close
 * actions through a JavaScript bridge object. On creation the activity reads the block name and
 * note guid from the intent, loads the paywall page and logs which alert was shown. The page then
 * calls back through the bridge: setupWebviewInfo sends it account, locale and discount data,
 * while startFreetrial, startUpgrade and cancel end the screen. Every exit goes through the
 * overridden finish, so each one fades out.
 */
package com.obnevio.supernote.paywall.view

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.webkit.WebView
import androidx.annotation.Keep
import com.evernote.Evernote
import com.evernote.android.tracker.google.GoogleAnalyticsDimension
import com.evernote.client.BootstrapUtils
import com.evernote.client.tracker.GATracker
import com.evernote.config.ConfigurationManager
import com.evernote.edam.type.ServiceLevel
import com.evernote.ui.BetterFragmentActivity
import com.evernote.ui.NewTierCarouselActivity
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.obnevio.everconnection.R
import com.obnevio.supernote.paywall.apiservice.SuperNotePaywallInfoManager
import com.obnevio.supernote.paywall.model.FreeTrialStatus
import com.obnevio.supernote.paywall.model.PaywallWebviewSetupInfo
import ext.android.content.res.getPrimaryLocale

/**
 * 网页版paywall
 */
class SuperNotePaywallActivity : BetterFragmentActivity(), PaywallBridge.IPaywallAction {
    companion object {
        const val PAYWALL_BLOCK = "paywall_block"
        const val NOTE_GUID = "note_guid"
        const val FREETRIAL_OFFER_CODE = "ctxt_supernote_%s_freetrial"
        const val UPGRADE_OFFER_CODE = "ctxt_supernote_%s_limit"

        /**
         * The note guid extra is added only when it is non-null, so readers fall back to an empty
         * string.
         */
        fun getIntent(context: Context, blockName: String, noteGuid: String?): Intent {
            return Intent(context, SuperNotePaywallActivity::class.java).apply {
                putExtra(PAYWALL_BLOCK, blockName)
                noteGuid?.let {
                    putExtra(NOTE_GUID, it)
                }
            }
        }
    }


    /**
     * 当前弹出paywall的区块名称
     */
    lateinit var paywallBlockName: String

    /**
     * 当前笔记的guid
     */
    lateinit var noteGuid: String

    private var wvPaywall: WebView? = null
    private var vSpace: View? = null

    /**
     * Remote configuration keys whose values are JSON that is parsed into Discount.
     */
    private val SUPERNOTE_FREETRIAL_DISCOUNT = "supernote_freetrial_discount"
    private val SUPERNOTE_PAYWALL_DISCOUNT = "supernote_paywall_discount"

    private val PRODUCTION_SERVER = "https://static.app.example"
    private val STAGE2_SERVER = "https://static.stage-2.example"

    /**
     * Built during construction, so it depends on PRODUCTION_SERVER and STAGE2_SERVER being
     * declared above it; otherwise getPaywallUrl would read them before they are set.
     */
    private val PAYWALL_URL = "${getPaywallUrl()}/pay/subscriptions/supernote/mobile"
    /**
     * The page reaches PaywallBridge under this global name, as window.Evernote.
     */
    private val JS_BRIDGE_NAME = "Evernote"


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.super_note_paywall)
        // initArgs must run before the tracking below, because trackDataWrapper reads the lateinit
        // block name and note guid.
        initArgs()
        initView()

        // Any failure while reading paywall info or tracking is swallowed, so the screen still
        // opens.
        runCatching {
            val paywallInfo = SuperNotePaywallInfoManager.getInstance().paywallInfo
            // An ended free trial shows the upgrade alert; a missing status or any other status
            // counts as the trial alert.
            if (paywallInfo != null && paywallInfo.freeTrialStatus == FreeTrialStatus.USE_END.code) {
                trackDataWrapper("show_upgrade_alert_%s")
                GATracker.trackEvent("paywall", "block_selection", "show")
            } else {
                trackDataWrapper("show_freetrial_alert_%s")
            }
        }
    }

    /**
     * 读取启动参数
     */
    private fun initArgs() {
        // Missing extras become empty strings, so the lateinit fields are always set; for example,
        // an empty block name produces the offer code "ctxt_supernote__limit".
        paywallBlockName = intent?.getStringExtra(PAYWALL_BLOCK) ?: ""
        noteGuid = intent?.getStringExtra(NOTE_GUID) ?: ""
    }

    /**
     * 关闭当前启动的paywall
     */
    override fun cancel() {
        finish()
    }

    override fun finish() {
        // Passing 0 means no enter animation, and the closing screen fades out.
        super.finish()
        // 淡出
        overridePendingTransition(0, R.anim.fade_out)
    }


    /**
     * 设置页面引导信息
     */
    override fun setupWebviewInfo() {
        val paywallInfo = SuperNotePaywallInfoManager.getInstance().paywallInfo
        // Falls back to "zh_CN" if the locale lookup throws.
        val languageCode = runCatching {
            resources.configuration.getPrimaryLocale().toString()
        }.getOrDefault("zh_CN")
        val gson = Gson()

        var freetrialDiscount: Discount? = null
        var paywallDiscount: Discount? = null
        var isZh: Boolean = true
        // If parsing fails, every value not yet assigned keeps its default; for example, bad
        // free-trial JSON leaves both discounts null and isZh true.
        runCatching {
            val configurationManager = ConfigurationManager.getInstance()
            val ss = configurationManager
                .getConfig(SUPERNOTE_FREETRIAL_DISCOUNT, "")
            freetrialDiscount =
                if (!TextUtils.isEmpty(ss)) gson.fromJson(ss, Discount::class.java) else null
            val pp = configurationManager
                .getConfig(SUPERNOTE_PAYWALL_DISCOUNT, "")
            paywallDiscount =
                if (!TextUtils.isEmpty(pp)) gson.fromJson(pp, Discount::class.java) else null

            // "zh_CN" picks the cn text; "en_US" picks the en text.
            isZh = languageCode.contains("zh")
        }

        // If there is no paywall info, setupInfo is null and Gson serialises it as "null".
        val setupInfo = paywallInfo?.run {
            PaywallWebviewSetupInfo(
                freeTrialStatus = freeTrialStatus,
                code = this@SuperNotePaywallActivity.paywallBlockName,
                currentServiceLevel = account.info().serviceLevel.value,
                locale = languageCode,
                darkmode = false,
                discountForFreeTrial = getDiscountText(freetrialDiscount, isZh),
                promoCodeForFreeTrial = freetrialDiscount?.promoCode ?: "",
                discountForPaywall = getDiscountText(paywallDiscount, isZh),
                promoCodeForPaywall = paywallDiscount?.promoCode ?: "",
                freeTrialPeriod = freeTrialPeriod,
                level = paywallData
            )
        }
        val setupStr = gson.toJson(setupInfo)

        // WebView methods must be called on the UI thread, so the load is posted there.
        runOnUiThread {
            wvPaywall?.loadUrl("javascript:window.setup('$setupStr')")
        }
    }

    /**
     * Returns an empty string when the discount, its text or the chosen language entry is null.
     */
    private fun getDiscountText(discount: Discount?, isZh: Boolean): String {
        return if (isZh) {
            discount?.text?.cn ?: ""
        } else {
            discount?.text?.en ?: ""
        }
    }

    private fun getPaywallUrl(): String {
        // Public builds always use production; other builds use the bootstrap choice.
        return if (Evernote.isPublicBuild()) {
            PRODUCTION_SERVER
        } else {
            if (BootstrapUtils.isProduction()) PRODUCTION_SERVER else STAGE2_SERVER
        }
    }

    /**
     * 启动试用流程
     */
    override fun startFreetrial() {

        trackDataWrapper("click_freetrial_alert_%s")

        SuperNotePaywallInfoManager.getInstance().startFreeTrial {
            // The result is set before finishing so that the caller receives RESULT_OK.
            setResult(Activity.RESULT_OK)
            runCatching {
                runOnUiThread {
                    finish()
                }
            }
        }
    }

    /**
     * 启动升级流程
     */
    override fun startUpgrade(type: PaywallBridge.UpgradeType?) {
        // A null type or any value other than 1 takes the regular upgrade path.
        val isFreeTrial = type?.type == 1
        if (isFreeTrial) {
            trackDataWrapper("click_freetrial_alert_upgrade_%s")
        } else {
            trackDataWrapper("click_upgrade_alert_%s")
            GATracker.trackEvent("paywall", "block_selection", "upgrade")
        }
        // Formats the offer code from the block name; for example, "table" with type 1 gives
        // "ctxt_supernote_table_freetrial". A null type passes empty promo codes.
        baseContext?.let {
            startActivity(
                NewTierCarouselActivity.generateIntent(
                    account,
                    it,
                    true,
                    ServiceLevel.PRO,
                    String.format(if (isFreeTrial) FREETRIAL_OFFER_CODE else UPGRADE_OFFER_CODE,
                        paywallBlockName),
                    type?.promoCode ?: "",
                    type?.promoCode ?: ""
                )
            )
        }
        // Closes the paywall whether or not the carousel was started.
        finish()
    }

    override fun isPinLockable() = false

    @SuppressLint("SetJavaScriptEnabled")
    private fun initView() {
        wvPaywall = findViewById(R.id.wv_paywall)
        // Tapping the space outside the web content closes the paywall.
        vSpace = findViewById<View?>(R.id.v_space)?.also {
            it.setOnClickListener {
                finish()
            }
        }
        wvPaywall?.let {
            // JavaScript must be enabled for the page and for the bridge calls to work.
            it.settings?.javaScriptEnabled = true
            it.addJavascriptInterface(PaywallBridge(this), JS_BRIDGE_NAME)
            it.loadUrl(PAYWALL_URL)
        }
    }

    /**
     * 埋点统计
     */
    private fun trackDataWrapper(label: String) {

        // Fills %s with the block name; for example, "show_upgrade_alert_%s" with "table" gives
        // "show_upgrade_alert_table".
        val eventAction = String.format(label, paywallBlockName)

        GATracker.trackEventWithCustomDimensions(
            "supernote", "block_selection", eventAction, mapOf(
                GoogleAnalyticsDimension.NOTE_ID to (noteGuid)
            )
        )
    }

    /**
     * Keep preserves the class and field names for Gson reflection, and SerializedName maps the
     * snake_case JSON keys.
     */
    @Keep
    data class Discount(
        @SerializedName("promo_code") val promoCode: String?,
        @SerializedName("text") val text: Text?
    )

    @Keep
    data class Text(
        @SerializedName("cn") val cn: String?,
        @SerializedName("en") val en: String?
    )
}
