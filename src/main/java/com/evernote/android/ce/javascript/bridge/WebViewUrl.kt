/*
 * Tells a page loaded from a local URL apart from server-supplied HTML and its URL.
 */
package com.evernote.android.ce.javascript.bridge

sealed class WebViewUrl {
    data class WebViewFromLocal(val url: String) : WebViewUrl()
    data class WebViewFromServer(val url: String, val html: String) : WebViewUrl()
}
