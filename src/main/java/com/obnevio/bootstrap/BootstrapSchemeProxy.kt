/*
 * Lets a deep link with the bootstrap prefix point the app at another service address, in CI and
 * dev builds only. startBootstrapScheme logs out, relaunches the app and, after a delay, passes
 * the link to handleBootstrapDeeplink. That method decodes the address, compares it with the one
 * in the bootstrap file, and writes the new one once the landing screen shows. Logout and the
 * bootstrap-info request are intents queued to the service, so nothing here waits for them;
 * waitingForLoginPage polls the screen on the main thread instead.
 */
package com.obnevio.bootstrap

import android.content.Intent
import android.net.Uri
import android.os.Build.VERSION_CODES
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.Base64

import androidx.annotation.RequiresApi

import com.evernote.Evernote
import com.evernote.client.BootstrapUtils
import com.evernote.client.EvernoteService
import com.evernote.ui.TestPreferenceActivity
import com.evernote.ui.landing.LandingActivityV7
import com.evernote.ui.splash.SplashPresenter
import com.evernote.util.Global
import com.evernote.util.ToastUtils
import com.obnevio.bootstrap.BootstrapConst.DEEPLINK_PREFIX_LAUNCH_YXBJ

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers

import java.io.BufferedWriter
import java.io.FileWriter
import java.util.concurrent.TimeUnit

import timber.log.Timber

object BootstrapSchemeProxy {
    @RequiresApi(VERSION_CODES.CUPCAKE)
    fun startBootstrapScheme(schemeUri: Uri) {
        val uriStr = schemeUri.toString()
        // Like the test screen that writes the same bootstrap file, the link works only in CI and dev builds.
        if (!uriStr.startsWith(DEEPLINK_PREFIX_LAUNCH_YXBJ) || !(Global.features().isCIBuild || Global.features().isDevBuild)) {
            return
        }
        // Logs out only when an account is signed in; the intent is queued, so the relaunch below
        // does not wait for it.
        logout()
        // 点击 bootstrap Scheme 启动 app 时携带参数标识
        SplashPresenter.isFromBrowserScheme = true
        // a.启动APP
        val context = Evernote.getEvernoteApplicationContext()
        val pm = context.packageManager
        context.startActivity(pm.getLaunchIntentForPackage(context.packageName))
        // The rest runs on the main thread DELAY_500_MS later, after the launch activity has been
        // started.
        Handler(Looper.getMainLooper()).postDelayed({
            // b.APP退出登录
            // c.写入bootstrap文件
            // d.连接bootstrap服务
            handleBootstrapDeeplink(schemeUri)
            // 解开深度链接检查，靠
            Evernote.setDeepLinked(Global.accountManager().account)
        }, BootstrapConst.DELAY_500_MS)
    }

    /**
     * True only for a non-empty string with the bootstrap prefix; unlike the two handlers, it does
     * not check the build type.
     */
    fun isSupportBootstrap(schemeUrl: String): Boolean {
        if (TextUtils.isEmpty(schemeUrl)) {
            return false
        }
        return schemeUrl.startsWith(DEEPLINK_PREFIX_LAUNCH_YXBJ)
    }

    fun handleBootstrapDeeplink(deeplinkUri: Uri) {
        // Repeats startBootstrapScheme's check, so a direct call is gated the same way.
        if (!deeplinkUri.toString().startsWith(DEEPLINK_PREFIX_LAUNCH_YXBJ) || !(Global.features().isCIBuild || Global.features().isDevBuild)) {
            return
        }
        val context = Evernote.getEvernoteApplicationContext()
        try {
            // step 1 read Base64-encoded service url from the deeplink
            val serviceUrlBase64 = deeplinkUri.getQueryParameter(
                    BootstrapConst.QUERY_SERVICE_URL)
            // Invalid Base64 throws IllegalArgumentException, which the catch below turns into a
            // failure toast.
            val serviceUrl = String(Base64.decode(serviceUrlBase64, Base64.NO_WRAP), Charsets.UTF_8)

            // An empty decoded address falls back to the default service address.
            val targetServiceUrl = if (TextUtils.isEmpty(serviceUrl)) "https://app.obnevio.com" else serviceUrl
            val file = TestPreferenceActivity.getBootstrapFile(context)
            // True only for a non-null file that does not exist yet; a null file skips creation
            // here.
            if (file?.exists() == false) {
                file.createNewFile()
            }
            val oldServiceUrl = BootstrapUtils.readBootstrapFile().chinaServerUrl ?: ""
            Timber.i("handleBootstrapDeeplink oldServiceUrl=$oldServiceUrl,serverUrl from deeplink=$targetServiceUrl")
            // Same address as on file: no logout and no write.
            if (targetServiceUrl == oldServiceUrl) {
                return
            }

            // 是否登录，登录则退出账号重启到登录页后在写入bootstrap文件
            if (Global.accountManager().isLoggedIn) {
                logout()
                waitingForLoginPage(targetServiceUrl)
            }
            // Covers a user already signed out and on the landing screen; a signed-out user on any
            // other screen gets nothing written.
            if (isLoginPage()) {
                writeToBootstrapFile(targetServiceUrl)
            }
        } catch (e: Exception) {
            e.printStackTrace()
            ToastUtils.showToast("验证失败")
        }

    }

    fun waitingForLoginPage(serviceUrl: String) {
        waitingForLoginPage(serviceUrl, 0)
    }

    fun waitingForLoginPage(serviceUrl: String, retry: Int) {
        Observable.timer(BootstrapConst.DELAY_300_MS, TimeUnit.MILLISECONDS, AndroidSchedulers.mainThread())
                .subscribe {
                    if (!isLoginPage()) {
                        // Checks at most RETRY_5_TIMES + 1 times, DELAY_300_MS apart; once retries
                        // run out it returns without writing and without any message.
                        if (retry < BootstrapConst.RETRY_5_TIMES) {
                            waitingForLoginPage(serviceUrl, retry + 1)
                        }
                        return@subscribe
                    }
                    writeToBootstrapFile(serviceUrl)
                }
    }

    fun writeToBootstrapFile(serviceUrl: String) {
        val context = Evernote.getEvernoteApplicationContext()
        val file = TestPreferenceActivity.getBootstrapFile(context)
        if (file?.exists() == false) {
            file.createNewFile()
        }
        // Both keys, china and intl, get the same address.
        val content = """
            {
            "china":"$serviceUrl",
            "intl":"$serviceUrl"
            
            }
            """.trimIndent()
        // FileWriter without append replaces the file's whole content; close flushes the buffered
        // text before the intent below is queued.
        val fw = FileWriter(file!!.absoluteFile)
        val bw = BufferedWriter(fw)
        bw.write(content)
        bw.close()
        // Queued only after the file is written and closed.
        Intent("com.obnevio.everconnection.action.ACTION_GET_BOOTSTRAP_INFO").let {
            EvernoteService.enqueue(it)
        }
    }

    fun logout() {
        if (Global.accountManager().isLoggedIn) {
            val intent = Intent("com.obnevio.everconnection.action.LOG_OUT")
            Global.accountManager().putAccount(intent, Global.accountManager().account)
            EvernoteService.enqueue(intent)
        }
    }

    /**
     * True only when the activity on screen is LandingActivityV7; no activity on screen counts as
     * false.
     */
    fun isLoginPage(): Boolean {
        val curActivity = Global.visibility().activityOnScreen
        return if (curActivity == null) {
            false
        } else {
            curActivity is LandingActivityV7
        }
    }
}
