/*
 * Replaces a page's linked stylesheets in a WebView with their fetched text and tells the delegate
 * when the work is done. The link URLs are parsed off the main thread, then each one is
 * normalised, read from the expiring cache or fetched on the io scheduler, and injected through a
 * JavaScript asset on the main thread. A main-thread counter rises for each sheet and falls as
 * each injection reports back; reaching zero or any failure ends the run and clears isStarted.
 * runGeneration, captured before each async step, makes callbacks from an ended run do nothing.
 */
package com.obnevio.clipper

import android.os.Looper
import android.util.LruCache
import android.webkit.WebView

import com.evernote.Evernote
import com.obnevio.clipper.bean.CacheData
import com.obnevio.extensions.evaluateJavaScriptFileStream

import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.net.URL
import java.util.concurrent.atomic.AtomicBoolean

import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import org.jsoup.Jsoup

import timber.log.Timber

class StyleSheetHandler(
        private val webView: WebView,
        private val delegate: StyleSheetDelegate,
        private val cache: LruCache<String, CacheData<String>> = LruCache(10 * 1024 * 1024)
) : Disposable {

    companion object {
        private const val ReplaceRemoteStyleSheetJavaScriptFileName = "replaceRemoteStyleSheet.js"
        /**
         * Cache lifetime in milliseconds: 10 * 60 * 1000 = 600000, ten minutes.
         */
        private const val StyleSheetCacheTime = 10 * 60 * 1000
    }

    private var remoteStyleSheetCount: Int = 0
        get() {
            assert(Looper.myLooper() == Looper.getMainLooper())
            return field
        }
        set(value) {
            assert(Looper.myLooper() == Looper.getMainLooper())
            field = value
        }
    private val mLock = Any()
    /**
     * compareAndSet in processRemoteStyleSheets lets only one run be active until didFinishOne
     * clears this.
     */
    private var isStarted = AtomicBoolean(false)
    // Advanced on the main thread each time a run ends, so callbacks from an earlier run are ignored.
    private var runGeneration = 0

    private fun willProcessOne() {
        remoteStyleSheetCount += 1
    }

    /**
     * With three sheets the count goes 3, 2, 1, 0 and the delegate fires once; a failure fires it
     * at once, and bumping runGeneration turns the other sheets' late callbacks into no-ops.
     */
    private fun didFinishOne(failed:Boolean) {
        remoteStyleSheetCount -= 1
        if (remoteStyleSheetCount <= 0 || failed) {
            Timber.i("did finish process remote style sheets.")
            delegate.didFinishProcessRemoteStyleSheets(failed)
            runGeneration += 1
            isStarted.set(false)
            remoteStyleSheetCount = 0
        }
    }

    private val compositeDisposable = CompositeDisposable()

    override fun dispose() {
        compositeDisposable.dispose()
    }

    override fun isDisposed(): Boolean {
        return compositeDisposable.isDisposed
    }

    fun processRemoteStyleSheets(html: String, baseUrl:String? = null) {
        if (!isStarted.compareAndSet(false, true)) {
            return
        }
        Timber.i("Start processing remote style sheets.")
        parseStyleSheetURLs(html) {
            if (it.isEmpty()) {
                Timber.i("zero remote style sheet, finish handling remote style sheet...")
                // With no sheets the count goes from 0 to -1, which is <= 0, so the delegate is
                // told at once and the count is reset to 0.
                didFinishOne(false)
            } else {
                it.forEach { url ->
                    processRemoteStyleSheet(fixUrlFormat(url, baseUrl))
                }
            }
        }
    }

    private fun fixUrlFormat(url:String,  baseURL:String? = null) : String {
        var result = url
        if (result.startsWith("://")) {
            result = "http$result"
        } else if (result.startsWith("//")) {
            result = "http:$result"
        } else if (result.startsWith("http")) {
            // ignore
        } else {
            if (baseURL != null) {
                result = runCatching { URL(URL(baseURL), result).toString() }.getOrDefault(result)
            }
        }
        return result
    }

    private fun processRemoteStyleSheet(url: String) {
        // Once a failure has ended the run, later URLs, imports included, are dropped before they
        // touch the counter.
        if (!isStarted.get()) {
            return
        }
        willProcessOne()
        val styleSheet = synchronized(mLock) {
            cache[url]
        }
        // A fresh cached copy is injected with no fetch; an expired one is evicted so the fetch
        // below stores a new copy.
        if (styleSheet != null && styleSheet.expiration > System.currentTimeMillis()) {
            Timber.i("the remote style {$url} is cached, so read it from cache")
            replaceStyleSheet(styleSheet.data, url)
            return
        }
        if (styleSheet != null) {
            synchronized(mLock) {
                cache.remove(url)
            }
        }
        val generation = runGeneration
        val d = fetchStyleSheet(url).subscribe({
            if (it?.body() == null) {
                return@subscribe
            }
            it.body()?.use { responseBody ->
                val content = responseBody.string()
                val importsAndContent = styleSheetImportFromString(content, url)
                val styleSheetContent = importsAndContent.first
                val imports = importsAndContent.second
                synchronized(mLock) {
                    val time = System.currentTimeMillis()
                    cache.put(url, CacheData(time + StyleSheetCacheTime, styleSheetContent))
                }
                // Imports are counted before this sheet's injection can report back, so the
                // counter cannot reach zero while they are still pending.
                AndroidSchedulers.mainThread().scheduleDirect {
                    if (!isDisposed && generation == runGeneration) {
                        imports.forEach { it -> processRemoteStyleSheet(it) }
                        replaceStyleSheet(styleSheetContent, url)
                    }
                }
            }
        }, {
            Timber.e(it)
            // A fetch error ends the run as a failure, unless the handler was disposed or the run
            // already ended.
            AndroidSchedulers.mainThread().scheduleDirect {
                if (!isDisposed && generation == runGeneration) {
                    didFinishOne(true)
                }
            }
        })
        compositeDisposable.add(d)
    }

    /// 从外链中extract出css url
    private fun parseStyleSheetURLs(html: String, callback: (Set<String>)->Unit) {
        val d = Single.create<Set<String>> {
            // Newlines are removed first; the selector takes links whose href ends in css, whose
            // rel is stylesheet or whose type is text/css, and the set keeps each href once.
            val doc = Jsoup.parse(html.replace("\n", ""))
            val linkSet = mutableSetOf<String>()
            for (e in doc.select("link[href\$='css'], link[rel='stylesheet'], link[type='text/css']")) {
                val href = e.attr("href")
                if (href != null) {
                    linkSet.add(href)
                }
            }
            it.onSuccess(linkSet.toSet())
        }.subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    callback(it)
                }, {
                    Timber.e(it)
                })
        compositeDisposable.add(d)
    }

    private fun styleSheetImportFromString(styleSheetContent: String, relativeUrl: String?): Pair<String, Array<String>> {
        // Group 1 is the path of an @import rule, so "@import url('a.css');" yields a.css.
        val matches = "@import[^;\\'\\\"\\(]*[\\'\\\"\\(]+([^\\'\\\"\\\\);]+)[\\'\\\"\\\\)]*;".toRegex(RegexOption.IGNORE_CASE)
        for (match in matches.findAll(styleSheetContent)) {
            match.groups.size
        }
        return Pair(styleSheetContent, arrayOf<String>())
    }

    /// 线上获取stylesheet
    private fun fetchStyleSheet(urlString: String): Single<Response> {
        Timber.i("fetching remote stylesheet: $urlString")
        val client = OkHttpClient()
        // The blocking call runs on the io scheduler; a thrown exception becomes onError, which
        // processRemoteStyleSheet counts as a failed sheet.
        return Single.create<Response> {
            try {
                val call = client.newCall(Request.Builder().url(urlString).build())
                val resp = call.execute()
                it.onSuccess(resp)
            } catch (e: Exception) {
                e.printStackTrace()
                it.onError(e)
            }
        }.subscribeOn(Schedulers.io())
    }

    private fun preprocessStyleSheet(content: String): String {
        val sanitizedContent = content.replace("\n", "")
        // strip comments and escape for a JavaScript string literal
        val s = escapeJavaScriptString("\\/\\*.*?\\*\\/".toRegex(RegexOption.DOT_MATCHES_ALL).replace(sanitizedContent, ""))
        return s
    }

    /**
     * Escapes backslashes, both quote kinds and line terminators, U+2028 and U+2029 included, so
     * the text can sit inside a JavaScript string literal.
     */
    private fun escapeJavaScriptString(value: String): String {
        val sb = StringBuilder(value.length)
        for (c in value) {
            when (c) {
                '\\' -> sb.append("\\\\")
                '"' -> sb.append("\\\"")
                '\'' -> sb.append("\\'")
                '\n' -> sb.append("\\n")
                '\r' -> sb.append("\\r")
                '\u2028' -> sb.append("\\u2028")
                '\u2029' -> sb.append("\\u2029")
                else -> sb.append(c)
            }
        }
        return sb.toString()
    }

    /// 替换外链
    private fun replaceStyleSheet(content: String, url: String) {
        val s = preprocessStyleSheet(content)
        val generation = runGeneration
        Timber.i("replace remote style sheet: $url")
        val assetManager = Evernote.getEvernoteApplicationContext().assets
        // @arg1 gets the escaped URL and @arg2 the preprocessed sheet; an error in the callback
        // counts as a failure.
        webView.evaluateJavaScriptFileStream(assetManager, ReplaceRemoteStyleSheetJavaScriptFileName, {
            it.replace("@arg1", escapeJavaScriptString(url)).replace("@arg2", s)
        }, { _, e ->
            e?.let { ex->
                Timber.e(ex)
            }
            if (generation == runGeneration) {
                didFinishOne(e!=null)
            }
        })
    }
}
