/*
 * Logs page loads, load errors and navigation requests for the light note WebView. It also decides
 * which string URLs the WebView may load by itself.
 */
package com.obnevio.everconnection.quicknote.editor

import android.net.Uri
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.annotation.RequiresApi
import com.evernote.ui.RenderAwareWebViewClient
import timber.log.Timber

class LightNoteWebViewClient : RenderAwareWebViewClient() {
    @JvmField
    val TAG = "LightNoteWebViewClient"

    override fun onPageFinished(view: WebView?, url: String?) {
        super.onPageFinished(view, url)
        Timber.i("${TAG}Page did finish loading!")
    }

    /**
     * The WebResourceError overload exists only from API 23.
     */
    @RequiresApi(23)
    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        Timber.e("$TAG Error occurred : ${error?.description}")
        super.onReceivedError(view, request, error)
    }

    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        Timber.i("${TAG}shouldOverrideUrlLoading $request")
        return super.shouldOverrideUrlLoading(view, request)
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        Timber.i("${TAG}shouldOverrideUrlLoading $url")
        try {
            val uri = Uri.parse(url)
            uri.scheme?.also {
                return !it.startsWith("file")
            }
        } catch (e: NullPointerException) {
            e.printStackTrace()
        }
        return true
    }
}
