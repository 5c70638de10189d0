/*
 * Exchanges a one-time login code for an authentication token through a single asynchronous POST.
 * getYxToken gathers device identity and consumer credentials, signs them with an MD5 "sn" digest,
 * and posts everything to the server host plus AUTH_LOGIN. Every outcome goes to the caller
 * through one callback as (token, true) or ("", false). The view model keeps no state between
 * calls.
 */
package com.evernote.ui.landing.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import com.evernote.client.EvernoteSession
import com.evernote.ui.helper.Utils
import com.evernote.util.ServerUtils
import com.evernote.util.http.UserAgentInterceptor
import com.obnevio.httprequest.HttpRequest
import com.obnevio.httprequest.response.HttpRequestResponse
import org.json.JSONObject

class YxAuthLoginViewModel(application: Application) : AndroidViewModel(application) {
    fun getYxToken(code: String, callback: (result: String, isSuccess: Boolean) -> Unit) {
        val identifier = Utils.getDeviceId()
        val description = Utils.getDeviceDescription()
        val consumerKey = EvernoteSession.getConsumerKey()
        val consumerSecret = EvernoteSession.getConsumerSecret()
        val salt = "YOUR_SN_SALT"
        // The digest covers code, key, secret, device identifier, description and salt in exactly
        // that order. Reordering or dropping any part yields a different hash.
        val sn = com.obnevio.utils.Utils.md5(code + consumerKey + consumerSecret + identifier + description + salt)

        HttpRequest.getInstance()
                .post()
                .url(ServerUtils.getServerHost() + AUTH_LOGIN)
                .header("User-Agent", UserAgentInterceptor.getUserAgentString())
                .param("code", code)
                .param("consumerKey", EvernoteSession.getConsumerKey())
                .param("consumerSecret", EvernoteSession.getConsumerSecret())
                .param("deviceIdentifier", identifier)
                .param("deviceDescription", description)
                .param("sn", sn)
                .enqueue(object : HttpRequestResponse() {
                    // Transport or HTTP failures never carry the error text out. The caller only
                    // sees an empty result with false.
                    override fun onFailure(statusCode: Int, error: String) {
                        callback("", false)
                    }

                    override fun onSuccess(statusCode: Int, response: String) {
                        // A response that is not valid JSON throws inside runCatching and is
                        // reported as a failure instead of crashing the response handler.
                        runCatching {
                            val json = JSONObject(response)
                            // optString yields an empty string when the key is absent, so a
                            // success response without a token still ends as a failure.
                            val token = json.optString("authenticationToken")
                            if (token.isNullOrEmpty()) {
                                callback("", false)
                            } else {
                                callback(token, true)
                            }
                        }.onFailure {
                            callback("", false)
                        }
                    }
                })
    }

    companion object {
        /**
         * Appended to ServerUtils.getServerHost(), so it must start with a slash.
         */
        const val AUTH_LOGIN = "/third/auth/v1/sso/login"
    }
}
