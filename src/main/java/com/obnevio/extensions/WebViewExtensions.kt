/*
 * Loads a JavaScript asset on an IO thread, strips "//" comments, joins the lines, caches the
 * result by file name and evaluates it in the WebView on the main thread. An optional hook can
 * rewrite the script before it runs. The completion callback gets either the evaluation result or
 * the load error. The returned Disposable cancels delivery.
 */
package com.obnevio.extensions

import android.content.res.AssetManager
import android.util.LruCache
import android.webkit.WebView
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader

@JvmField
val WEBVIEW_JAVASCRIPT_FILE_CACHE = LruCache<String, String>(20 shl 20)

fun WebView.evaluateJavaScriptFileStream(assetManager: AssetManager, javaScriptFileName: String, onJavaScriptFileLoaded: ((String) -> String)? = null, completion: ((String?, Throwable?) -> Unit)? = null): Disposable {
    return Single.create<String> { emitter ->
        var inputStream: InputStream? = null
        try {
            synchronized(WEBVIEW_JAVASCRIPT_FILE_CACHE) {
                WEBVIEW_JAVASCRIPT_FILE_CACHE.get(javaScriptFileName)
            }?.let {
                emitter.onSuccess(it)
                // On a cache hit, the asset is not read again; the finally block still runs but
                // has no stream to close.
                return@create
            }
            inputStream = assetManager.open(javaScriptFileName)
            var line: String?
            val br = BufferedReader(InputStreamReader(inputStream), 8192)
            val builder = StringBuilder()
            while (br.readLine().also { line = it } != null) {
                if (line == null) break
                // Trimming removes every leading and trailing character at or below the space
                // character, so tabs and line endings are dropped too.
                var lineStr = line!!.trim { it <= ' ' }
                //omit comments
                if (lineStr.startsWith("//")) {
                    continue
                } else if (lineStr.contains("// ")) {
                    //remove comments at the end of the line
                    lineStr = lineStr.substring(0, lineStr.indexOf("// "))
                }
                // Lines are appended with no newline between them, so the script must not depend
                // on line breaks to separate statements.
                builder.append(lineStr)
            }
            val script = builder.toString()
            synchronized(WEBVIEW_JAVASCRIPT_FILE_CACHE) {
                // The stripped text is cached before the onJavaScriptFileLoaded hook runs, so the
                // hook is applied again on every call, including cache hits.
                WEBVIEW_JAVASCRIPT_FILE_CACHE.put(javaScriptFileName, script)
            }
            emitter.onSuccess(script)
        } catch (ex: IOException) {
            emitter.onError(ex)
        } finally {
            inputStream?.close()
        }
    }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({ javascript ->
        //give caller a chance to deal with javascript content.
        val finalJavascript = onJavaScriptFileLoaded?.invoke(javascript) ?: javascript
        //evaluate final javascript.
        evaluateJavascript(finalJavascript) { result ->
            completion?.invoke(result, null)
        }
    },{
        // Only IOExceptions reach here from loading, and they are passed with a null result.
        completion?.invoke(null, it)
    })
}
