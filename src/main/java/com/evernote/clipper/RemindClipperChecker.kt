/*
 * Detects a web link in the clipboard text and, when one is found, fetches that page to fill the
 * shared companion fields with its URL, title and an image URL. checkClipboard reads the text
 * through getClipText, resets the fields, picks a URL on an IO thread and passes it to
 * parseWebTitleAndIcon. parseWebTitleAndIcon downloads and parses the page with Jsoup and reports
 * on the main thread. Outcomes end with the listener's onCheckComplete, after which callers read
 * the fields. clearClipboard empties both the system clipboard and the fields.
 */
package com.evernote.clipper

import android.annotation.SuppressLint
import android.content.ClipData
import android.util.Log
import android.util.Patterns
import com.evernote.Evernote
import com.evernote.ui.helper.Utils
import com.evernote.util.SystemService
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.jsoup.Jsoup
import timber.log.Timber
import java.net.URL
import java.util.concurrent.TimeUnit
import java.util.regex.Pattern

class RemindClipperChecker {

    /**
     * Callback for the end of checking and page parsing, whether or not a link or page data was
     * found.
     */
    interface OnCheckListener {

        fun onCheckComplete()

    }

    @SuppressLint("CheckResult")
    fun checkClipboard(listener: OnCheckListener) {
        val clipText = getClipText()
        if (Timber.isLoggable(Log.INFO)) {
            Timber.i("clipText = $clipText")
        }
        // Empty text ends the check at once, without resetting the shared fields. This covers no
        // clipboard, no clip, a non-text item or a read failure.
        if (clipText.isEmpty()) {
            listener.onCheckComplete()
            return
        }

        Observable.create<Any> {
            var isClipText = false
            // Resetting here stops values from an earlier check from surviving when the new text
            // holds no link.
            webUrl = ""
            webTitle = ""
            webIconUrl = ""
            var clipTextUrl = ""

            val matcher1 = Patterns.WEB_URL.matcher(clipText)
            // Text that is wholly a web URL is used as it is, unless ClipperUtil excludes its link
            // type.
            if (matcher1.matches() && !ClipperUtil.isExcludedLinkType(clipText)) {
                // 剪藏链接追加 hide 参数
                clipTextUrl = if (clipText.lowercase().contains("/webclipper/android/")) {
                    "$clipText?hide=true"
                } else {
                    clipText
                }
                isClipText = true
            } else {
                // Otherwise, only text shorter than 280 characters is searched, and the first URL
                // inside it is taken. The exclusion check is not applied on this branch.
                if (clipText.length < 280 && matcher1.find()) {
                    val clipUrl = matcher1.group()
                    isClipText = true
                    clipTextUrl = clipUrl
                }
            }
            if (Timber.isLoggable(Log.INFO)) {
                Timber.i("isClippingNeeded = $isClipText")
            }
            if (isClipText) {
                it.onNext(clipTextUrl)
                it.onComplete()
            } else {
                // Nothing is emitted in this case, so parseWebTitleAndIcon is not reached.
                listener.onCheckComplete()
            }
        }
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .onErrorReturn{
                    it.printStackTrace()
                    ""
                }
                .subscribe {
                    parseWebTitleAndIcon(it as String, listener)
                }
    }

    /**
     * Returns the first item's text from the primary clip. It returns an empty string when there
     * is no clipboard manager, no clip, a non-text item or any exception.
     */
    fun getClipText(): String {
        var clipText = ""
        try {
            val clipboardManager = SystemService.clipboardManager(Evernote.getEvernoteApplicationContext())
            if (clipboardManager == null || !clipboardManager.hasPrimaryClip()) {
                return clipText
            }
            val primaryClip = clipboardManager.primaryClip ?: return clipText
            clipText = primaryClip.getItemAt(0).text?.toString() ?: ""
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return clipText
    }

    @SuppressLint("CheckResult")
    fun parseWebTitleAndIcon(articleUrl: String, listener: OnCheckListener) {
        if (articleUrl.isEmpty()) {
            listener.onCheckComplete()
            return
        }
        // The URL is set before the background work, so it stays readable even when fetching fails
        // or times out.
        webUrl = articleUrl
        // The timeout below limits this whole block to three seconds. A timeout reaches the error
        // callback.
        Observable.create<Unit> {
            // When offline, the block completes with the title and icon still empty from
            // checkClipboard's reset.
            if (Utils.isNetworkUnreachable(Evernote.getEvernoteApplicationContext())) {
                it.onNext(Unit)
                it.onComplete()
                return@create
            }

            // The fetch sits outside runCatching, so a network or parse failure goes to the error
            // callback, which still completes the listener.
            val doc = Jsoup.parse(URL(webUrl), 3000)
            kotlin.runCatching {
                webTitle = doc.title()
                // An empty <title> falls back to the og:title meta content.
                if (webTitle.isEmpty()) {
                    val eles = doc.head().getElementsByAttributeValue("property", "og:title")
                    if (eles.size > 0) {
                        webTitle = eles[0]?.attr("content")?.trim() ?: ""
                    }
                }
            }

            var imgUrl = ""
            kotlin.runCatching {
                // Takes the first img with a non-empty abs:src. Jsoup resolves that attribute
                // against the document's base URL.
                var eles = doc.body().getElementsByTag("img")
                if (eles.size > 0) {
                    val imgUrls = ArrayList<String>()
                    eles.forEach { ele ->
                        val imgStr = ele.attr("abs:src").trim()
                        if (imgStr.isNotEmpty()) imgUrls.add(imgStr)
                    }
                    imgUrl = if (imgUrls.size > 0) imgUrls[0] else ""
                } else {
                    imgUrl = ""
                }

                if (imgUrl.isEmpty()) return@runCatching

                val pattern = Pattern.compile("(?<=//|)((\\w)+\\.)+\\w+")
                val matcher = pattern.matcher(articleUrl)
                var domain = ""
                if (matcher.find()) {
                    domain = matcher.group()
                }

                // 本站域名图片
                imgUrl = if (imgUrl.contains(domain) || imgUrl.startsWith("//") || imgUrl.startsWith("http")) {
                    imgUrl
                } else {
                    "$domain/$imgUrl"
                }
                // 补全协议头
                imgUrl = if (imgUrl.startsWith("http")) {
                    imgUrl
                } else {
                    if (imgUrl.startsWith("//")) "https:$imgUrl" else "https://$imgUrl"
                }

                // og:image is consulted only when the resolved image URL equals the page URL.
                // Otherwise the first body image is kept.
                if (imgUrl != webUrl) return@runCatching

                eles = doc.getElementsByAttributeValue("property", "og:image")
                if (eles.size > 0) {
                    // A missing content attribute gives an empty string here, not imgUrl.
                    val eleImgUrl = eles[0]?.attr("content")?.trim() ?: imgUrl
                    imgUrl = eleImgUrl
                }
            }
            webIconUrl = imgUrl
            it.onNext(Unit)
            it.onComplete()
        }.timeout(3, TimeUnit.SECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe( {
                if (Timber.isLoggable(Log.INFO)) {
                    Timber.i("mWebUrl = $webUrl, mWebTitle = $webTitle, mWebIconUrl = $webIconUrl")
                }
                // Runs on the main thread, after the fields hold their final values.
                listener.onCheckComplete()
            }, {
                listener.onCheckComplete()
            })
    }

    companion object {

        /**
         * These fields are companion state shared by all instances. They are written on IO threads
         * and read by callers after onCheckComplete.
         */
        var webUrl = ""

        var webTitle = ""

        var webIconUrl = ""

        /**
         * Replacing the clip with empty plain text makes a later checkClipboard stop early. The
         * fields are then reset.
         */
        fun clearClipboard() {
            try {
                SystemService.clipboardManager(Evernote.getEvernoteApplicationContext())?.let {
                    it.setPrimaryClip(ClipData.newPlainText(null, ""))
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            webUrl = ""
            webTitle = ""
            webIconUrl = ""
        }

    }

}
