/*
 * Client-side helper for SSO login through another installed app. A caller checks installation and
 * support, sets callBack, registers the receiver, and then calls getYxCode to start the login
 * activity. The result comes back as a broadcast that YxSsoLoginReceiver hands to the shared
 * callBack. The receiver and callback live in this singleton, so register before the request and
 * call unregisterReceiver when done.
 */
package com.obnevio.ssologin

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils

import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog

object YxSsoLoginUtil {


    /**
     * 发起登录请求
     */
    fun getYxCode(
        context: Activity, consumerKey: String, appName: String, appDesc: String,
        iconResId: Int
    ): Boolean {
        // Any exception, such as no activity handling the action, turns into false. True only
        // means the activity was started.
        return runCatching {
            val intent = Intent(
                YxSsoConstants.SSO_LOGIN,
                Uri.parse(YxSsoConstants.SSO_SCHEME)
            )
            intent.putExtra(YxSsoConstants.APP_NAME, appName)
            intent.putExtra(YxSsoConstants.APP_DESC, appDesc)
            intent.putExtra(YxSsoConstants.CONSUMER_KEY, consumerKey)
            intent.putExtra(YxSsoConstants.APP_INTENT, context.intent)
            val icon = BitmapFactory.decodeResource(context.resources, iconResId)
            // decodeResource gives null for an undecodable resource, and the request then goes out
            // without an icon. Otherwise the bitmap travels as a binder that the other side reads
            // through getBitmap, not as bitmap bytes in the extras.
            icon?.let {
                val bundle = Bundle()
                bundle.putBinder(YxSsoConstants.APP_ICON, AppIconBitmapTransport(it))
                intent.putExtras(bundle)
            }
            context.startActivity(intent)
        }.isSuccess
    }

    fun showUpgradeDialog(
        context: Context,
        @StringRes upgrade: Int,
        @StringRes cancel: Int,
        @StringRes upgradeMsg: Int
    ) {
        AlertDialog.Builder(context)
            .setMessage(upgradeMsg)
            .setPositiveButton(upgrade) { dialogInterface, _ ->
                dialogInterface.dismiss()
            }
            .create()
            .show()
    }


    /**
     * 检查印象笔记是否支持 SSO 登录
     */
    fun isYxbjAppSupport(context: Context): Boolean {
        return try {
            if (!isYxbjAppInstalled(context)) {
                return false
            }
            val yxbjContext = context.createPackageContext(
                YxSsoConstants.YXBJ_APP_PACKAGE_NAME, Context.CONTEXT_IGNORE_SECURITY
            )
            // getIdentifier returns 0 when no bool resource of that name exists, so only the
            // resource's presence is tested, not its value.
            val supportId = yxbjContext.resources.getIdentifier(
                YxSsoConstants.YXBJ_SUPPORT_SSO_LOGIN,
                "bool", yxbjContext.packageName
            )
            supportId > 0
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * 检查印象笔记是否安装
     */
    fun isYxbjAppInstalled(context: Context): Boolean {
        return try {
            context.packageManager.getPackageInfo(YxSsoConstants.YXBJ_APP_PACKAGE_NAME, 0)
            true
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }
    }

    /**
     * One callback and one receiver are shared by the whole process. Setting callBack again
     * replaces the previous listener.
     */
    var callBack: YxSsoCallback? = null
    private var receiver: YxSsoLoginReceiver? = null

    fun registerReceiver(context: Context) {
        runCatching {
            val intentFilter = IntentFilter()
            intentFilter.addAction(YxSsoConstants.BROADCAST_ACTION)
            receiver =
                YxSsoLoginReceiver()
            // Only senders holding PERMISSION can deliver the result broadcast. If registration
            // throws, the callback gets RESULT_CODE_FAIL with empty data.
            context.registerReceiver(receiver, intentFilter, YxSsoConstants.PERMISSION, null)
        }.onFailure {
            callBack?.callback("", YxSsoConstants.RESULT_CODE_FAIL)
        }
    }

    fun unregisterReceiver(context: Context) {
        runCatching {
            receiver?.let {
                context.unregisterReceiver(it)
            }
            // The field is cleared after unregistering, so a repeated call skips
            // unregisterReceiver. runCatching swallows any exception.
            receiver = null
        }
    }

    fun launchWebToDownloadApp(context: Context?, pkgName: String?) {
        // A null or empty package name does nothing. Otherwise a chooser opens a download page for
        // that package in a browser, and any failure is ignored.
        if (TextUtils.isEmpty(pkgName)) {
            return
        }
        try {
            // 构造应用宝链接
            val url = "https://a.app.qq.com/o/simple.jsp?pkgname=$pkgName"
            val intent = Intent()
            intent.action = Intent.ACTION_VIEW
            intent.data = Uri.parse(url)
            context?.startActivity(Intent.createChooser(intent, "请选择浏览器"))
        } catch (e: Exception) {
        }
    }


}
