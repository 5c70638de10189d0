package com.evernote.android.ce.webview

import android.content.Context
import android.content.pm.PackageInfo
import android.os.Build
import android.webkit.WebView

import com.evernote.android.arch.rx.scheduler.ImmediateMainThreadScheduler

import io.reactivex.Maybe
import io.reactivex.Scheduler
import io.reactivex.Single

import javax.inject.Inject
import javax.inject.Singleton

/**
 * Given an instance from [WebViewCreator], resolves the version of the system WebView currently
 * installed onto the user's device.
 *
 * Caches the result of this lookup after the first resolution.
 */
@Singleton
class WebViewVersionResolver @Inject constructor(
    private val context: Context,
    private val webViewCreator: WebViewCreator,
    @ImmediateMainThreadScheduler
    private val mainThreadScheduler: Scheduler
) {

    /**
     * Built once on first access. cache() runs the lookup on the first subscription and replays
     * the result, including the invalid fallback, to later subscribers.
     */
    private val versionSingle: Single<WebViewVersion> by lazy {
        // Used only when the user agent can't be read. A null package info completes empty, and
        // toSingle turns that into an error.
        val fallbackSingle: Single<String> = Maybe
            .fromCallable { webViewPackageInfo }
            .map { pkg -> pkg.versionName }
            .toSingle()

        // returns the Chromium version from the user agent string, or resolves to fallbackSingle in the event of an error
        val standardStringSingle: Single<String> = webViewCreator.createWebView()
            .observeOn(mainThreadScheduler)
            .map { webview -> webview.settings.userAgentString }
            .map(this::getChromiumVersionFromUserAgentString)
            .onErrorResumeNext(fallbackSingle)

        // Any remaining failure, such as a non-numeric major part, yields the invalid version
        // instead of an error.
        standardStringSingle
            .map { version -> WebViewVersion(version, getMajorVersion(version)) }
            .onErrorReturnItem(WebViewVersion.invalid())
            .cache()
    }

    /**
     * Parses the system webview version out of the user-agent string.
     *
     * User-agent strings look like this:
     * Mozilla/5.0 (Linux; Android 7.0; Pixel C Build/NRD90M; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/51.0.2704.81 Safari/537.36
     *
     * We want the "51.0.2704.81" bit for our version.
     */
    private fun getChromiumVersionFromUserAgentString(userAgent: String): String {
        val startIdx = userAgent.indexOf("Chrome/")
        if (startIdx < 0) {
            throw IllegalArgumentException("Couldn't parse user agent: $userAgent")
        }
        val endIdx = userAgent.indexOf(" ", startIdx)
        // In the example above, the substring runs from "51" up to the next space.
        return userAgent.substring(startIdx + 7, endIdx) // "Chrome/" is 7 chars
    }

    /**
     * parses the major version (the first part, up until the first "." in the string)
     */
    private fun getMajorVersion(version: String): Int {
        // For example, "51.0.2704.81" gives 51, and a version with no dot is parsed whole.
        return if (version.contains(".")) {
            val firstDotIndex = version.indexOf(".")
            Integer.parseInt(version.substring(0, firstDotIndex))
        } else {
            Integer.parseInt(version)
        }
    }

    private val webViewPackageInfo: PackageInfo
        get() {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                WebView.getCurrentWebViewPackage()!!
            } else {
                context.packageManager.getPackageInfo("com.google.android.webview", 0)
            }
        }

    fun resolveVersion(): Single<WebViewVersion> {
        return versionSingle
    }
}
