/*
 * Scrapes a web page into an InnerBean for a bookmark: title, description, a base64 thumbnail with
 * its hash, and a base64 favicon. load returns a cold Observable whose network, parsing and Glide
 * work all run on subscription and block that thread. The favicon comes from a link tag, else meta
 * itemprop=image, else host plus /favicon.ico, then is normalized to https.
 */
package com.obnevio.supernote.helper

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import com.bumptech.glide.Glide
import com.evernote.android.encryption.Base64
import com.evernote.ui.helper.Utils
import io.reactivex.Observable
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.URL
import java.util.regex.Matcher
import java.util.regex.Pattern
import org.jsoup.Jsoup
import org.jsoup.nodes.Document
import timber.log.Timber

/**
 * 插入网页书签 业务 - 解析网页
 *
 */
class InsertBookmarkHelper(val context: Context) {

    /**
     * Read inside the Observable at subscription time, so a later load call changes what an
     * unsubscribed earlier Observable fetches.
     */
    private var mWebUrl = ""

    fun load(url: String): Observable<InnerBean> {
        mWebUrl = url
        return Observable.create { emitter ->
            if (Utils.isNetworkUnreachable(context)) {
                throw Utils.NetworkException("network unavailable !")
            }
            val bean = InnerBean()
            val doc: Document = Jsoup.parse(URL(mWebUrl), 5000)
            bean.mWebTitle = doc.title()
            // The first body img whose src ends in ".png", resolved to an absolute URL, becomes
            // the thumbnail source.
            val imgs = doc.body().select("img[src$=.png]")
            val size = imgs.size

            var logo = ""
            if (size > 0) {
                val logoUrl = imgs[0].attr("abs:src")
                logo = logoUrl
            }

            var thumbnail = ""
            if (logo.isNotEmpty()) {
                // Not wrapped in runCatching, so a failed thumbnail load errors the whole
                // Observable.
                val bitmap = Glide.with(context).asBitmap().load(logo).submit().get()
                thumbnail = bitmapToBase64(bitmap)
                if (thumbnail != null) {
                    bean.mWebThumbnail = thumbnail
                    bean.mWebHash = bean.mWebThumbnail.hashCode().toString()
                }
            }

            runCatching {
                // Index 0 throws when no description meta exists; runCatching then leaves the
                // description empty.
                val meta = doc.select("meta[name=description]")[0]
                val content = meta.attr("content")
                bean.mWebDescription = content
            }

            // 从 link 标签中获取 favicon
            var icoUrl: String? = null
            runCatching {
                val link = doc.head().select("link[href~=.*\\.(ico|png)]")?.first()
                icoUrl = link?.attr("href")  // /favicon.ico
                // Strips one leading slash so the host can be joined later: "/favicon.ico" becomes
                // "favicon.ico"; protocol-relative "//" hrefs are kept.
                if (icoUrl != null && icoUrl!!.startsWith("/") && !icoUrl!!.startsWith("//")) {   // /favicon.ico
                    icoUrl = icoUrl!!.subSequence(1, icoUrl!!.length).toString()  // 有的站点相对路径写法是  /favicon.ico  有的是 favicon.ico
                }
            }

            runCatching {
                if (icoUrl == null || icoUrl!!.isEmpty()) {
                    // 链接为空时，再从 meta itemprop=image 中获取
                    val link = doc.head().select("meta[itemprop=image]")?.first()
                    icoUrl = link?.attr("content")
                }
            }
            var group = ""
            runCatching {
                val regex = Pattern.compile("(?<=//|)((\\w)+\\.)+\\w+")
                val mather = regex.matcher(url)
                if (mather.find()) {
                    group = mather.group()  // www.baidu.com
                }
            }

            runCatching {
                if (icoUrl == null || icoUrl!!.isEmpty()) {
                    icoUrl = group + "/favicon.ico" // 仍取不到时默认使用 域名/favicon.ico
                }
            }

            runCatching {
                if (icoUrl != null) {
                    val rawUrl = icoUrl!!
                    if (!rawUrl.contains(group) && !rawUrl.startsWith("//") && !rawUrl.startsWith("http")) {   // 可能里面直接把前面拼上了,也可能没有,需要根据情况自行拼接
                        icoUrl = "$group/${rawUrl}"  // 把域名拼上
                    }
                    if (!rawUrl.startsWith("http")) {
                        icoUrl = if (rawUrl.startsWith("//")) { // //favicon.ico
                            "https:$icoUrl"
                        } else {
                            "https://$icoUrl"
                        }
                    }
                    if (Timber.isLoggable(Log.DEBUG, null)) {
                        Timber.rawLog(Log.DEBUG, null, null, "InsertBookmarkHelpericoUrl  - $icoUrl")
                    }
                    // Load failures here are swallowed, leaving mWebIcon empty.
                    val favicon = Glide.with(context).asBitmap().load(icoUrl).submit().get()
                    val icoBase64 = bitmapToBase64(favicon, "ico")
                    if (icoBase64 != null) {
                        bean.mWebIcon = icoBase64
                    }
                }
            }
            emitter.onNext(bean)
            emitter.onComplete()
        }
    }

    /**
     * Compresses to PNG bytes, base64-encodes them and wraps them in a data URI; imgFormat sets
     * only the subtype in the prefix.
     */
    private fun bitmapToBase64(bitmap: Bitmap?, imgFormat: String = "png"): String {
        var result: String? = null
        var baos: ByteArrayOutputStream? = null
        try {
            if (bitmap != null) {
                baos = ByteArrayOutputStream()
                bitmap.compress(Bitmap.CompressFormat.PNG,90, baos)
                baos.flush()
                baos.close()
                val bitmapBytes = baos.toByteArray()
                result = Base64.encodeToString(bitmapBytes)
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                baos?.flush()
                baos?.close()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }

        if (!result.isNullOrEmpty()) {
            // Removes all whitespace so the data URI is one unbroken string.
            val p: Pattern = Pattern.compile("\\s*|\t|\r|\n")
            val m: Matcher = p.matcher(result)
            if (m.find()) {
                result = m.replaceAll("")
            }
        }
        result = "data:image/$imgFormat;base64,$result"
        return result
    }

    /**
     * Every field defaults to "", which callers see for any part the scrape could not fill.
     */
    class InnerBean {
        var mWebTitle: String = ""
        var mWebIcon = ""
        var mWebDescription = ""
        var mWebThumbnail = ""
        var mWebHash = ""
    }
}
