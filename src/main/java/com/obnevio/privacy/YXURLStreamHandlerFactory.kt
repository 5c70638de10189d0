/*
 * Routes http and https URL connections through OkHttp only once the user is logged in or a
 * privacy-agreement broadcast has arrived. The handler from createURLStreamHandler forwards to
 * open, which either builds an OkHttp-backed connection or returns null and registers a one-shot
 * receiver. That receiver sets mIsAgreePrivacy, which open checks on later calls.
 */
package com.obnevio.privacy

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.evernote.Evernote
import com.evernote.util.Global
import java.net.HttpURLConnection
import java.net.Proxy
import java.net.URL
import java.net.URLConnection
import java.net.URLStreamHandler
import java.net.URLStreamHandlerFactory
import okhttp3.OkHttpClient
import okhttp3.internal.huc.OkHttpURLConnection
import okhttp3.internal.huc.OkHttpsURLConnection

class YXURLStreamHandlerFactory: URLStreamHandlerFactory {

    /**
     * Set only by the receiver and not reset afterwards.
     */
    private var mIsAgreePrivacy: Boolean = false;
    /**
     * Makes registerReceiver register at most once per factory.
     */
    private var mIsRegisterReceiver: Boolean = false
    val mClient by lazy {
        OkHttpClient.Builder().build()
    }

    override fun createURLStreamHandler(protocol: String?): URLStreamHandler? {
        if (protocol == "http" || protocol == "https") {
            return object : URLStreamHandler() {
                override fun openConnection(url: URL): URLConnection? {
                    return open(url, null);
                }

                override fun openConnection(url: URL, proxy: Proxy): URLConnection? {
                    return open(url, proxy);
                }

                /**
                 * protocol is the factory's argument, already limited to http or https, so the
                 * else branch is not reached.
                 */
                override fun getDefaultPort(): Int {
                    return when (protocol) {
                        "http" -> 80
                        "https" -> 443
                        else -> throw AssertionError()
                    }
                }
            }
        }
        // Other protocols are left to the default handlers
        return null
    }

    /**
     * Each call derives a client from mClient with newBuilder, sharing its setup while setting the
     * proxy; the one-argument openConnection passes null.
     */
    fun open(url: URL, proxy: Proxy?): HttpURLConnection? {
        if (Global.accountManager().isLoggedIn || mIsAgreePrivacy) {
            return when (url.protocol) {
                "http" -> {
                    OkHttpURLConnection(url, mClient.newBuilder().proxy(proxy).build())
                }
                "https" -> {
                    OkHttpsURLConnection(url, mClient.newBuilder().proxy(proxy).build())
                }
                else -> throw IllegalArgumentException("Unexpected protocol: " + url.protocol)
            }
        } else {
            registerReceiver()
            return null
        }

    }

    @Synchronized
    fun registerReceiver() {
        if (mIsRegisterReceiver) {
            return
        }
        mIsRegisterReceiver = true;
        // Unregisters itself on the first matching broadcast, so later broadcasts are not
        // received.
        val receiver: BroadcastReceiver = object :BroadcastReceiver(){
            override fun onReceive(context: Context, intent: Intent) {
                mIsAgreePrivacy = true
                Evernote.getEvernoteApplicationContext().unregisterReceiver(this)
            }
        }
        Evernote.getEvernoteApplicationContext()
                .registerReceiver(receiver,IntentFilter("com.obnevio.action.USER_AGREE_PRIVACY"))
    }
}
