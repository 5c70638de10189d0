package com.evernote.ui.tiers.yxbj

import android.annotation.SuppressLint
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.Log

import com.evernote.ui.helper.Utils
import com.evernote.util.ToastUtils

import java.util.Locale

import timber.log.Timber

/**
 * 判断手机运行环境
 * 判断手机品牌
 * 跳转至应用商店
 */
object MarketManager {
    //手机品牌
    const val BRAND_XIAOMI = "xiaomi"
    const val BRAND_HUAWEI = "huawei"
    const val BRAND_MEIZU = "meizu"
    const val BRAND_VIVO = "vivo"
    const val BRAND_OPPO = "oppo"
    const val BRAND_SAMSUNG = "samsung"
    const val BRAND_ZTE = "zte"
    /**
     * Each PACKAGE_* constant pairs with a *_PAGE activity name, and getKeys returns them as a
     * [package, activity] pair. goToMarket reads only the package slot, and goToSamsungAppMarket
     * uses SAMSUNG_MARKET_PAGE directly.
     */
    const val PACKAGE_MI_MARKET = "com.xiaomi.market"
    const val MI_MARKET_PAGE = "com.xiaomi.market.ui.AppDetailActivity"
    const val PACKAGE_HUAWEI_MARKET = "com.huawei.appmarket"
    const val HUAWEI_MARKET_PAGE =
        "com.huawei.appmarket.service.externalapi.view.ThirdApiActivity"
    const val PACKAGE_MEIZU_MARKET = "com.meizu.mstore"
    const val MEIZU_MARKET_PAGE = "com.meizu.flyme.appcenter.activitys.AppMainActivity"
    const val PACKAGE_VIVO_MARKET = "com.bbk.appstore"
    const val VIVO_MARKET_PAGE = "com.bbk.appstore.ui.AppStoreTabActivity"
    const val PACKAGE_OPPO_MARKET = "com.oppo.market"
    const val OPPO_MARKET_PAGE = "a.a.a.aoz"
    const val PACKAGE_360_MARKET = "com.qihoo.appstore"
    const val PACKAGE_360_PAGE = "com.qihoo.appstore.distribute.SearchDistributionActivity"
    const val PACKAGE_UCWEB_MARKET = "com.UCMobile"
    const val UCWEB_MARKET_PAGE = "com.pp.assistant.activity.PPMainActivity"
    const val PACKAGE_ALI_MARKET = "com.pp.assistant"
    const val ALI_MARKET_PAGE = "com.pp.assistant.activity.MainActivity"
    const val PACKAGE_WANDOUJIA_MARKET = "com.wandoujia.phoenix2"
    const val WANDOUJIA_MARKET_PAGE = "com.pp.assistant.activity.PPMainActivity"
    const val PACKAGE_COOL_MARKET = "com.coolapk.market"
    const val COOL_MARKET_PAGE = "com.coolapk.market.activity.AppViewActivity"
    const val PACKAGE_TENCENT_MARKET = "com.tencent.android.qqdownloader"
    const val TENCENT_MARKET_PAGE = "com.tencent.pangu.link.LinkProxyActivity"
    const val PACKAGE_ZTE_MARKET = "zte.com.market"
    const val ZTE_MARKET_PAGE = "zte.com.market.view.zte.drain.ZtDrainTrafficActivity"
    const val PACKAGE_SAMSUNG_MARKET = "com.sec.android.app.samsungapps"
    const val SAMSUNG_MARKET_PAGE = "com.sec.android.app.samsungapps.Main"

    /**
     * 得到设备的品牌
     *
     * @return 设备品牌
     */
    fun getDeviceBrand(): String? {
        // The brand string is built only when INFO logging is enabled.
        if (Timber.isLoggable(Log.INFO, null)) {
            Timber.rawLog(Log.INFO, null, null, "手机型号：" + Build.BRAND)
        }
        return Build.BRAND
    }

    /**
     * Returns a two-element array of [store package, activity name], or null when nothing matched.
     * The order of the checks sets priority. A device whose manufacturer matches but lacks that
     * maker's store keeps falling through to the general stores.
     */
    fun getKeys(context: Context): Array<String?>? {
        val keys = arrayOfNulls<String>(2)
        // Both conditions must hold: the manufacturer must match the lowercase brand constant and
        // the store package must resolve at least one activity.
        if (isCertainMFRDevice(BRAND_XIAOMI) && isPackageExist(context, PACKAGE_MI_MARKET)) {
            keys[0] = PACKAGE_MI_MARKET
            keys[1] = MI_MARKET_PAGE
        } else if (isCertainMFRDevice(BRAND_VIVO) && isPackageExist(context, PACKAGE_VIVO_MARKET)
        ) {
            keys[0] = PACKAGE_VIVO_MARKET
            keys[1] = VIVO_MARKET_PAGE
        } else if (isCertainMFRDevice(BRAND_OPPO) && isPackageExist(context, PACKAGE_OPPO_MARKET)
        ) {
            keys[0] = PACKAGE_OPPO_MARKET
            keys[1] = OPPO_MARKET_PAGE
        } else if (isCertainMFRDevice(BRAND_HUAWEI) && isPackageExist(
                context,
                PACKAGE_HUAWEI_MARKET
            )
        ) {
            keys[0] = PACKAGE_HUAWEI_MARKET
            keys[1] = HUAWEI_MARKET_PAGE
        } else if (isCertainMFRDevice(BRAND_MEIZU) && isPackageExist(context, PACKAGE_MEIZU_MARKET)
        ) {
            keys[0] = PACKAGE_MEIZU_MARKET
            keys[1] = MEIZU_MARKET_PAGE
        } else if (isCertainMFRDevice(BRAND_SAMSUNG) && isPackageExist(
                context,
                PACKAGE_SAMSUNG_MARKET
            )
        ) {
            keys[0] = PACKAGE_SAMSUNG_MARKET
            keys[1] = SAMSUNG_MARKET_PAGE
        } else if (isCertainMFRDevice(BRAND_ZTE) && isPackageExist(context, PACKAGE_ZTE_MARKET)) {
            keys[0] = PACKAGE_ZTE_MARKET
            keys[1] = ZTE_MARKET_PAGE
        } else if (isPackageExist(context, PACKAGE_COOL_MARKET)) {
            keys[0] = PACKAGE_COOL_MARKET
            keys[1] = COOL_MARKET_PAGE
        } else if (isPackageExist(context, PACKAGE_360_MARKET)) {
            keys[0] = PACKAGE_360_MARKET
            keys[1] = PACKAGE_360_PAGE
        } else if (isPackageExist(context, PACKAGE_TENCENT_MARKET)) {
            keys[0] = PACKAGE_TENCENT_MARKET
            keys[1] = TENCENT_MARKET_PAGE
        } else if (isPackageExist(context, PACKAGE_ALI_MARKET)) {
            keys[0] = PACKAGE_ALI_MARKET
            keys[1] = ALI_MARKET_PAGE
        } else if (isPackageExist(context, PACKAGE_WANDOUJIA_MARKET)) {
            keys[0] = PACKAGE_WANDOUJIA_MARKET
            keys[1] = WANDOUJIA_MARKET_PAGE
        } else if (isPackageExist(context, PACKAGE_UCWEB_MARKET)) {
            keys[0] = PACKAGE_UCWEB_MARKET
            keys[1] = UCWEB_MARKET_PAGE
        }
        // keys[0] stays null when no branch matched, so the method returns null rather than a
        // half-filled array.
        return if (TextUtils.isEmpty(keys[0])) null else keys
    }

    /**
     * Builds a store intent without starting it. Only the web fallback starts an activity
     * directly.
     */
    fun goToMarket(context: Context, pkgName: String): Intent {
        var intent = Intent(Intent.ACTION_VIEW)
        try {
            intent.data = Uri.parse("market://details?id=$pkgName")
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            val launcherKey: Array<String?>? = getKeys(context)
            if (launcherKey != null) {
                intent.setPackage(launcherKey[0])
            }
            // The store path is kept only if at least one activity resolves. Otherwise the user
            // sees a toast and the web page chooser opens.
            if (isIntentAvailable(context, intent)) {
                if (Utils.isSamsungDevice()) {
                    intent = goToSamsungAppMarket(context)
                }
            } else {
                // 手机上没有提供应用市场的应用，请手动下载应用市场
                ToastUtils.showToast("没有安装应用商店")
                launchWebToDownloadApp(context, pkgName)
            }
        } catch (e: Exception) {
            // Any exception is logged and handled with the web fallback. The partly built intent
            // is still returned.
            if (Timber.isLoggable(Log.ERROR, null)) Timber.rawLog(Log.ERROR, null, null, "goToMarket error:${e.message}")
            launchWebToDownloadApp(context, pkgName)
        }
        return intent
    }

    fun goToSamsungAppMarket(context: Context): Intent {
        val uri =
            Uri.parse("http://www.samsungapps.com/appquery/appDetail.as?appId=" + context.packageName)
        val intent = Intent()
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        intent.component = ComponentName("com.sec.android.app.samsungapps", SAMSUNG_MARKET_PAGE)
        intent.data = uri
        return intent
    }

    /**
     * 判断当前手机的Build.MANUFACTURER是否与参数manufacturer匹配
     */
    fun isCertainMFRDevice(manufacturer: String?): Boolean {
        // A null or empty manufacturer argument always gives false.
        return if (!TextUtils.isEmpty(manufacturer)) {
            // Trimming removes spaces and control characters at both ends, and the result is
            // lowercased in the default locale. So " Abc " becomes "abc". The argument itself is
            // not lowercased, so it must already be lowercase to match.
            val deviceManufacturer = Build.MANUFACTURER?.trim { it <= ' ' }
            deviceManufacturer != null &&
                deviceManufacturer.lowercase(Locale.getDefault()).compareTo(manufacturer!!) == 0
        } else {
            false
        }
    }

    /**
     * 判断参数intent对应的action 是否有响应的组件
     */
    @SuppressLint("WrongConstant")
    fun isIntentAvailable(context: Context, intent: Intent): Boolean {
        val packageManager: PackageManager = context.packageManager
        val list = packageManager.queryIntentActivities(
            intent,
            PackageManager.GET_ACTIVITIES
        )
        // Package restrictions set on the intent count, so this checks whether that specific store
        // can handle it.
        return list.size > 0
    }

    /**
     * 判断packageName对应的应用是否存在
     */
    fun isPackageExist(context: Context, packageName: String): Boolean {
        val packageManager: PackageManager = context.packageManager
        // The intent carries only a package name. The package counts as present only when the
        // query returns at least one activity, so an installed package that yields no match reads
        // as absent.
        val intent = Intent().setPackage(packageName)
        val resolveInfo: List<ResolveInfo> = packageManager.queryIntentActivities(
            intent,
            PackageManager.GET_INTENT_FILTERS
        )
        return resolveInfo.size >= 1
    }

    fun launchWebToDownloadApp(context: Context, pkgName: String) {
        // An empty package name opens nothing.
        if (TextUtils.isEmpty(pkgName)) {
            return
        }
        try {
            val url = "https://a.app.qq.com/o/simple.jsp?pkgname=$pkgName"
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            val content_url = Uri.parse(url)
            intent.data = content_url
            // A chooser lets the user pick a browser. Any failure here is only logged, with no
            // further fallback.
            context.startActivity(Intent.createChooser(intent, "请选择浏览器")) // 启动浏览器
        } catch (e: Exception) {
            if (Timber.isLoggable(Log.ERROR, null)) Timber.rawLog(Log.ERROR, null, null, "launchWebToDownloadApp throw exception:${e.message}")
        }
    }

}
