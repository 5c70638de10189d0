/*
 * Opens a companion app at its paywall through a deep link, or sends the user to an app store when
 * that app is missing or its version code is below a fixed minimum. The shorter overloads fill in
 * defaults and all lead to the six-argument generateCallYXBJIntent. The defaults are
 * showUpgradeDialog true, "" for the promo and activity codes, or a region-based service level.
 * That method makes sure the work runs on the main thread. generateCallYXBJIntentInMainThread goes
 * on only when the on-screen activity is one of three screen types. realGenerateCallYXBJIntent
 * then checks installation and version, and realLaunchYXBJ builds and starts the deep link
 * carrying an MD5 of the user id.
 */
package com.evernote.ui.tiers.yxbj

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Log

import com.evernote.edam.type.ServiceLevel
import com.evernote.engine.gnome.GnomeWebViewActivity
import com.evernote.note.composer.NewNoteActivity
import com.evernote.ui.helper.Utils
import com.evernote.ui.tiers.HighestServiceLevelProxy
import com.evernote.util.Global
import com.obnevio.everconnection.EverConnectionMainActivity

import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

import timber.log.Timber

object LaunchYXBJManager {
    /**
     *   最低支持版本，低于该版本跳转至市场。
     */
    const val VERSION_10_7_23 = 2022927
    /**
     *     印象笔记包名
     */
    const val YXBJ_APP_PACKAGE_NAME = "com.obnevio"
    /**
     *   印象笔记深链拉起前缀
     */
    const val DEEP_LINK_PREFIX = "obnevio://everapp/paywall?source=voicenote"


    /**
     * The outcome depends only on which activity is on screen. showUpgradeDialog is only written
     * to the log here.
     */
    fun generateCallYXBJIntentInMainThread(
        showUpgradeDialog: Boolean,
        context: Context,
        serviceLevel: ServiceLevel?,
        offerCode: String?,
        promoCode: String?,
        activityCode: String?
    ): Intent {
        val topActivity: Activity? = Global.visibility().getActivityOnScreen()
        if (Timber.isLoggable(Log.INFO, null)) Timber.rawLog(
            Log.INFO, null, null,
            "generateCallYXBJIntentInMainThread topActivity=$topActivity" +
                ",context=$context,showUpgradeDialog=$showUpgradeDialog"
        )

        return if (topActivity is EverConnectionMainActivity || topActivity is NewNoteActivity) {
            realGenerateCallYXBJIntent(
                context,
                serviceLevel,
                offerCode,
                promoCode,
                activityCode
            )
        } else if (topActivity is GnomeWebViewActivity) {
            realGenerateCallYXBJIntent(
                context,
                serviceLevel,
                offerCode,
                promoCode,
                activityCode
            )
        } else {
            // Any other screen gets an empty Intent, and nothing is launched or opened.
            Intent()
        }
    }

    fun generateCallYXBJIntent(
        context: Context,
        serviceLevel: ServiceLevel?,
        offerCode: String?,
        promoCode: String?,
        activityCode: String?
    ): Intent? {
        return generateCallYXBJIntent(
            true,
            context,
            serviceLevel,
            offerCode,
            promoCode,
            activityCode
        )
    }

    /**
     * On the main thread the real result is returned. On any other thread the work is posted to
     * the main looper and an empty Intent is returned at once. The posted call's Intent is
     * dropped, but its side effects, such as starting the deep link, still happen later.
     */
    fun generateCallYXBJIntent(
        showUpgradeDialog: Boolean,
        context: Context,
        serviceLevel: ServiceLevel?,
        offerCode: String?,
        promoCode: String?,
        activityCode: String?
    ): Intent {
        return if (Utils.isMainThread()) {
            generateCallYXBJIntentInMainThread(
                showUpgradeDialog,
                context, serviceLevel, offerCode, promoCode, activityCode
            )
        } else {
            Handler(Looper.getMainLooper()).post {
                generateCallYXBJIntentInMainThread(
                    showUpgradeDialog,
                    context, serviceLevel, offerCode, promoCode, activityCode
                )
            }
            Intent()
        }
    }

    // 未安装或版本过低时跳转至应用市场
    fun realGenerateCallYXBJIntent(
        context: Context,
        serviceLevel: ServiceLevel?,
        offerCode: String?,
        promoCode: String?,
        activityCode: String?
    ): Intent {
        // The install check must come first because getOtherAppVersionCode calls getPackageInfo
        // without a catch, and that call throws for a missing package. For example, an installed
        // code one below VERSION_10_7_23 falls through to the store.
        return if (isAppInstalled(context, YXBJ_APP_PACKAGE_NAME)) {
            if (getOtherAppVersionCode(context, YXBJ_APP_PACKAGE_NAME) >= VERSION_10_7_23) {
                realLaunchYXBJ(
                    context,
                    serviceLevel,
                    offerCode,
                    promoCode,
                    activityCode
                )
            } else {
                // goToMarket returns a store intent without starting it. Only its web fallback
                // starts an activity by itself.
                MarketManager.goToMarket(context, YXBJ_APP_PACKAGE_NAME)
            }
        } else {
            MarketManager.goToMarket(context, YXBJ_APP_PACKAGE_NAME)
        }
    }

    fun realLaunchYXBJ(
        context: Context,
        serviceLevel: ServiceLevel?,
        offerCode: String?,
        promoCode: String?,
        activityCode: String?
    ): Intent {
        val intent = Intent()
        var schemeUrl = ""
        try {
            // The user id is turned into a string and hashed to 32 lowercase hex characters. Any
            // failure while reading the account is caught below.
            val uid: String? =
                md5(Global.accountManager().account.userId.toString())
            var voiceNoteOfferCode = ""
            // An offerCode of "spring" becomes "voicenote_spring". A null or empty offerCode
            // leaves offer_code empty in the link.
            if (!TextUtils.isEmpty(offerCode)) {
                voiceNoteOfferCode = "voicenote_$offerCode"
            }
            // With no service level given, PRO is sent as the tier.
            var tierType = if (null == serviceLevel) {
                ServiceLevel.PRO
            } else {
                serviceLevel
            }
            // For offerCode "spring", promoCode "" and activityCode "", the link ends in
            // offer_code=voicenote_spring&promo_code=&activity_code=&tier_type= followed by the
            // level's value. A null promoCode or activityCode is written as the text null by the
            // string template.
            schemeUrl = "$DEEP_LINK_PREFIX&uid=$uid&offer_code=${voiceNoteOfferCode}&promo_code=${promoCode}&activity_code=${activityCode}&tier_type=${tierType.value}"
            intent.action = Intent.ACTION_VIEW
            intent.data = Uri.parse(schemeUrl)
            // Starting an activity from a Context that is not an Activity needs
            // FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            // Any failure, including no activity handling the deep-link scheme, falls back to the
            // store. The deep-link intent is still what gets returned.
            MarketManager.goToMarket(context, YXBJ_APP_PACKAGE_NAME)
        }
        return intent
    }

    fun generateCallYXBJIntent(
        context: Context,
        offerCode: String
    ): Intent? {
        // The service level comes from the user's region, not from the caller.
        return generateCallYXBJIntent(
            true,
            context,
            HighestServiceLevelProxy.getHighestServiceLevelByUserRegion(),
            offerCode,
            "",
            ""
        )
    }

    fun generateCallYXBJIntent(
        context: Context,
        serviceLevel: ServiceLevel?,
        offerCode: String?
    ): Intent? {
        return generateCallYXBJIntent(
            true,
            context,
            serviceLevel,
            offerCode,
            "",
            ""
        )
    }

    fun generateCallYXBJIntent(
        showUpgradeDialog: Boolean,
        context: Context,
        serviceLevel: ServiceLevel?,
        offerCode: String?
    ): Intent? {
        return generateCallYXBJIntent(
            showUpgradeDialog,
            context,
            serviceLevel,
            offerCode,
            "",
            ""
        )
    }

    /**
     * 应用是否安装
     */
    fun isAppInstalled(context: Context, pkgName: String): Boolean {
        // getPackageInfo throws when the package is not installed, so a caught exception means
        // false.
        var hasInstalled = false
        try {
            context.packageManager.getPackageInfo(pkgName, 0)
            hasInstalled = true
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return hasInstalled
    }

    fun getOtherAppVersionCode(context: Context, pkgName: String): Long {
        val info =
            context.packageManager.getPackageInfo(pkgName, 0)
        // On API 28 and newer the long version code is read. Older releases widen the int
        // versionCode.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) info.longVersionCode else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) info.longVersionCode else info.versionCode.toLong()
    }

    fun md5(string: String): String? {
        // Empty input returns "" rather than the hash of an empty string.
        if (TextUtils.isEmpty(string)) {
            return ""
        }
        val md5: MessageDigest
        try {
            md5 = MessageDigest.getInstance("MD5")
            val bytes = md5.digest(string.toByteArray())
            val result = StringBuilder()
            for (b in bytes) {
                // Masking with 0xff keeps negative bytes positive: byte -16 becomes 240, which is
                // "f0". A single digit is padded, so 5 becomes "05". This keeps every byte at
                // exactly two hex characters.
                var temp = Integer.toHexString(b.toInt() and 0xff)
                if (temp.length == 1) {
                    temp = "0$temp"
                }
                result.append(temp)
            }
            return result.toString()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        }
        return ""
    }


}
