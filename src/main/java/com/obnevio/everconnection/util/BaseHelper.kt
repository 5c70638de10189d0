/*
 * Supplies network settings computed fresh on each read: the shared HTTP client, the service base
 * URL and the current account's auth token. Nothing is cached.
 */
package com.obnevio.everconnection.util

import android.text.TextUtils
import com.evernote.client.BootstrapUtils
import com.evernote.util.Global
import com.obnevio.httprequest.HttpRequest
import okhttp3.OkHttpClient

class BaseHelper {


    val okHttpClient: OkHttpClient get() {
        return HttpRequest.getInstance().httpClient
    }

    val serverUrl: String get() {
        // Logged-in accounts use their own service URL, otherwise the bootstrap file's URL is
        // used. If either result is null or empty, the fixed default below is returned.
        var serverUrl: String? = if (Global.accountManager().account.isLoggedIn) {
            Global.accountManager().account.info().serviceUrl
        } else {
            val bootstrapFile = BootstrapUtils.readBootstrapFile()
            bootstrapFile.chinaServerUrl
        }
        return if (TextUtils.isEmpty(serverUrl)) {
            "https://app.obnevio.com"
        } else {
            serverUrl!!
        }
    }

    val authToken: String get() {
        return try {
            return Global.accountManager().account.info().authToken ?: ""
        } catch (e: Exception) {
            e.printStackTrace()
            ""
        }
    }
}
