/*
 * Downloads a web-clip image over HTTP into a local file and reports the saved path and MIME type
 * through an RxJava Single. download first passes the URL through stripWebpParam, then sends the
 * request with the lazily built shared OkHttp client. It streams the body into a ".tmp" sibling of
 * the target path. When the response declares a WebP subtype, convertWebpToPng re-encodes it as
 * PNG; otherwise the raw bytes are copied. The temp file is renamed to the target only after
 * writing finishes, and a finally step removes any leftover temp file.
 */
package com.obnevio.clipper

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import com.evernote.config.ConfigurationManager
import com.evernote.http.RequestBuilderHelper
import com.evernote.util.TabletUtil
import com.evernote.util.http.UserAgentInterceptor
import com.obnevio.clipper.bean.ClipImageBean
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okio.buffer
import okio.sink
import org.jetbrains.anko.AnkoLogger
import org.jetbrains.anko.error
import org.jetbrains.anko.info

/**
 * [WebClipImageDownloadClient] is responsible for downloading image to local storage, if
 * original image from HTTP response is in WEBP type, [WebClipImageDownloadClient] will
 * convert it into PNG.
 */
class WebClipImageDownloadClient : AnkoLogger {

    /**
     * Built once on first use and reused by every download call; OkHttp treats the zero read and
     * write timeouts as no timeout, so only connecting is bounded, at 45 seconds.
     */
    val mHttpClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
                .connectTimeout(CONNECTION_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(READ_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(WRITE_TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .addInterceptor(UserAgentInterceptor())
                .build()
    }

    /**
     * convert webp to png using Android image library.
     */
    fun convertWebpToPng(inputStream: InputStream, outputStream: FileOutputStream): Boolean {
        // Returns null when the stream cannot be decoded, in which case nothing is written and the
        // caller falls back to copying the raw bytes.
        val bitmap = BitmapFactory.decodeStream(inputStream)
        if (bitmap == null) {
            info { "failed to convert webp to png" }
            return false
        }
        // PNG is lossless, so Android ignores the quality argument of 90 here.
        return bitmap.compress(Bitmap.CompressFormat.PNG, 90, outputStream)
    }

    /**
     * Nothing runs until subscription; the blocking call then executes on the io scheduler, and
     * the Single emits exactly one success or error.
     */
    fun download(imageUrl: String, targetFilePath: String, referer: String?): Single<ClipImageBean> {
        return Single.create<ClipImageBean> { emitter ->
            /**
             * Must set custom user-agent to use iOS's instead because some website may return Webp which
             * is not supported by iOS and Mac os yinxiangbiji app, so android app must pretend to be iOS.
             */
            val tempFilePath = "$targetFilePath.tmp"
            try {
                val t1 = System.nanoTime()
                val requestBuilder = RequestBuilderHelper.createRequestBuilder(stripWebpParam(imageUrl))

                // Tablets send a desktop Safari agent and phones send an iPhone Safari agent, so
                // either way the server sees an iOS or macOS browser.
                if (TabletUtil.isTablet() || TabletUtil.isLargeTablet()){
                    requestBuilder.addHeader(USER_AGENT, "Mozilla/5.0 (Macintosh; Intel Mac OS X 10_15) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/13.0.1 Safari/605.1.15")
                }else {
                    requestBuilder.addHeader(USER_AGENT, "Mozilla/5.0 (iPhone; CPU iPhone OS 13_0 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) Mobile/15E148 Safari/604.1")
                }
                requestBuilder.addHeader("accept", "text/html,application/xhtml+xml,application/xml;q=0.9,image/avif,image/webp,image/apng,*/*;q=0.8,application/signed-exchange;v=b3;q=0.9")
                // Asks for an uncompressed body so the bytes written to disk are the image itself.
                requestBuilder.addHeader("accept-encoding", "identity")
                requestBuilder.addHeader("Cache-Control", "no-cache, no-store, max-age=0")

                // If-None-Match & If-Modified-Since are added with "x" to avoid caching
                // added to avoid HTTP 304 error
                requestBuilder.addHeader("If-None-Match", "x")
                requestBuilder.addHeader("If-Modified-Since", "x")

                if (referer != null) {
                    requestBuilder.addHeader("Referer", referer)
                }

                val request = requestBuilder.build()
                val call = mHttpClient.newCall(request)
                // Blocks this io thread until the response headers arrive.
                val response = call.execute()
                if (!response.isSuccessful) {
                    emitter.onError(IOException("HTTP Response code: ${response.code()}"))
                    // Returns before the temp file is created, so the finally step finds nothing
                    // to remove.
                    return@create
                }

                var mimeTye: String? = null
                val body = response.body()

                val temp = File(tempFilePath)
                if (!temp.exists()) {
                    temp.createNewFile()
                }

                // A null body skips writing, so the empty temp file is still renamed and reported
                // as a success.
                body?.use {
                    val contentType = it.contentType()
                    var isWebp = false
                    if (contentType != null) {
                        mimeTye = "${contentType.type()}/${contentType.subtype()}"
                        // Any subtype containing "webp" qualifies; without a Content-Type header
                        // the body is copied unchanged and the reported MIME type stays null.
                        isWebp = contentType.subtype().contains("webp")
                    }

                    // OkHttp gives -1 when the length is unknown; the value is only logged.
                    val contentLength = it.contentLength()

                    FileOutputStream(tempFilePath)
                            .use { fos ->
                                if (isWebp && convertWebpToPng(it.source().peek().inputStream(), fos)) {
                                    // Forces the bytes onto the device before the rename publishes
                                    // the file.
                                    fos.fd.sync()
                                    mimeTye = "image/png"
                                    // Elapsed nanoseconds divided by 1,000,000 give milliseconds,
                                    // so 250,000,000 ns logs 250 ms.
                                    info { "convertWebp to png successfully, HTTP Response in ${(System.nanoTime() - t1) / 1000000} ms, content-len = $contentLength" }
                                } else {
                                    val bufferedFileSink = fos.sink().buffer()
                                    val totalLen = bufferedFileSink.writeAll(it.source())
                                    bufferedFileSink.flush()
                                    fos.fd.sync()
                                    bufferedFileSink.close()
                                    info { "HTTP Response in ${(System.nanoTime() - t1) / 1000000} ms, totalLen=$totalLen, content-len = $contentLength" }
                                }
                            }
                }

                // file only renamed when successfully downloaded.
                val targetFile = File(targetFilePath)
                temp.renameTo(targetFile)

                emitter.onSuccess(ClipImageBean(imageUrl,targetFilePath, mimeTye))
            } catch (ex: Exception) {
                emitter.onError(ex)
            } finally {
                // delete the failed image file by renaming it for future GC'ing
                try {
                    // After a successful rename the temp path no longer exists, so this branch
                    // runs only for a file left behind by a failure.
                    val tmp = File(tempFilePath)
                    if (tmp.exists()) {
                        val bad = File(tempFilePath + "_" + System.currentTimeMillis())
                        tmp.renameTo(bad)
                        bad.delete()
                    }
                } catch (ex: Exception) {
                    error { "download:handler error deleting failed file, reason: $ex" }
                }
            }
        }
                .subscribeOn(Schedulers.io())
    }

    /**
     * Removes query parameters whose value is "webp" (ignoring case) when enabled by config.
     */
    fun stripWebpParam(imageUrl: String): String {
        // Returns the input unchanged when the config flag is off; the flag defaults to on.
        var clipUrl = imageUrl
        val uri: Uri? = Uri.parse(imageUrl)
        if (uri != null && ConfigurationManager.getInstance().getConfig(APOLLO_STRIP_WEBP_KEY, true)) {
            val builder: Uri.Builder? = uri.buildUpon()
            builder?.clearQuery()

            uri.queryParameterNames.forEach { name: String ->
                val value = uri.getQueryParameter(name)
                // The comparison ignores case, so values such as "WEBP" or "WebP" are dropped too.
                if ((!"webp".equals(value, true)) && builder != null) {
                    builder.appendQueryParameter(name, value)
                }
            }
            val resultUri = builder!!.build()
                    ?: return imageUrl
            clipUrl = resultUri.toString()
        }
        return clipUrl
    }

    companion object {
        const val USER_AGENT = "User-Agent"
        const val APOLLO_STRIP_WEBP_KEY = "webclip_strip_webp_param"

        const val CONNECTION_TIMEOUT_SECONDS = 45L

        const val READ_TIMEOUT_SECONDS = 0L

        const val WRITE_TIMEOUT_SECONDS = 0L

        const val WECHAT_IMAGE_CDN_HOST = "mmbiz.qpic.cn"
    }
}
