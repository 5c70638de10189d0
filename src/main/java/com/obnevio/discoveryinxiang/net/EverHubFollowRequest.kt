/*
 * Sends follow-related HTTP requests for a blog user to the signed-in account's service and passes
 * the parsed results to caller callbacks. Each request builds its URL from the account's service
 * URL, a fixed relative path and an endpoint path, and sends the account auth token as the "auth"
 * header. Network reachability and login are checked before sending, and an unreachable network
 * also shows a toast. After a follow or unfollow post, whatever its outcome, the status is read
 * again through getFollowStatus, so the callback receives the refreshed status rather than the
 * post's response.
 */
package com.obnevio.discoveryinxiang.net

import android.util.Log
import com.evernote.Evernote
import com.evernote.ui.helper.Utils
import com.evernote.util.Global
import com.evernote.util.ToastUtils
import com.google.gson.Gson
import com.obnevio.discoveryinxiang.model.EverHubGetFollowStatusResponse
import com.obnevio.everconnection.R
import com.obnevio.httprequest.HttpRequest
import com.obnevio.httprequest.response.HttpRequestResponse
import ext.kotlin.toInt
import org.json.JSONObject

object EverHubFollowRequest {

    const val GET_FOLLOW_STATUS = "public/blog-user/follow/status"
    const val FOLLOW = "public/blog-user/follow"
    const val GET_NEW_FOLLOW_COUNT = "public/blog-user/follower/new-counter"
    /**
     * Inserted between the service URL and each endpoint, e.g. service URL S and GET_FOLLOW_STATUS
     * give "S/third/discovery/client/restful/public/blog-user/follow/status".
     */
    const val RELATIVE_PATH = "third/discovery/client/restful"
    const val ERROR_CODE_USER_INACTIVE = "USER_INACTIVE"
    const val SUCCESS_CODE = 200

    /**
     * When offline or logged out the block is never called, so callers get no callback at all in
     * that case.
     */
    fun getFollowStatus(encryptedUserId: String, block: (EverHubGetFollowStatusResponse?) -> Unit) {
        checkNetAndLoginState {
            HttpRequest.getInstance().get()
                .url(GET_FOLLOW_STATUS.getRequestUrl())
                .header("auth", Global.accountManager().account.authToken)
                .param("encryptedUserId", encryptedUserId)
                .enqueue(object : HttpRequestResponse() {
                    override fun onFailure(statusCode: Int, error: String?) {
                        printLog("getFollowStatus onFailure $error")
                        block(null)
                    }

                    override fun onSuccess(statusCode: Int, response: String?) {
                        printLog("getFollowStatus onSuccess $response")
                        // A non-200 status or an empty body yields null, the same as a failure.
                        if (statusCode != SUCCESS_CODE || response.isNullOrEmpty()) {
                            block(null)
                        } else {
                            val status = Gson().fromJson<EverHubGetFollowStatusResponse>(
                                response,
                                EverHubGetFollowStatusResponse::class.java
                            )
                            block(status)
                        }
                    }
                })
        }
    }

    /**
     * The retry call passes false for retryWhenTimeout, so one call sends at most two posts.
     */
    fun follow(
        encryptedUserId: String,
        isUnFollow: Boolean,
        retryWhenTimeout: Boolean = true,
        block: (EverHubGetFollowStatusResponse?) -> Unit
    ) {
        // This repeats checkNetAndLoginState's check inline so that the else branch can still
        // report null to the caller.
        if (!isNetworkUnreachable() && Global.accountManager().isLoggedIn) {
            HttpRequest.getInstance().post()
                .url(FOLLOW.getRequestUrl())
                .header("auth", Global.accountManager().account.authToken)
                .param("encryptedUserId", encryptedUserId)
                .param("isUnFollow", isUnFollow.toInt().toString())
                .enqueue(object : HttpRequestResponse() {
                    override fun onFailure(statusCode: Int, error: String?) {
                        printLog("follow onFailure $error")

                        // Retry once on timeout/connection errors, otherwise refresh the current status
                        if (isRetryException(error)) {
                            // Trace: a first timeout resends the post with retryWhenTimeout false,
                            // and a second timeout falls through to reading the current status.
                            if (retryWhenTimeout) {
                                follow(encryptedUserId, isUnFollow, false, block)
                            } else {
                                getFollowStatus(encryptedUserId, block)
                            }
                        } else {
                            getFollowStatus(encryptedUserId, block)
                        }
                    }

                    override fun onSuccess(statusCode: Int, response: String?) {
                        printLog("follow onSuccess $response")
                        getFollowStatus(encryptedUserId, block)
                    }
                })
        } else {
            block(null)
        }
    }


    /**
     * The network is checked first, so the toast appears even when the user is also logged out; if
     * either check fails, nothing else happens.
     */
    fun checkNetAndLoginState(block: () -> Unit) {
        if (!isNetworkUnreachable() && Global.accountManager().isLoggedIn) {
            block()
        }
    }

    fun String.getRequestUrl(): String {
        val serviceUrl = Global.accountManager().account.info().serviceUrl
        return "$serviceUrl/$RELATIVE_PATH/$this"
    }

    /**
     * The extension above also compiles to a method taking one String, so this overload needs a
     * different JVM name to avoid a signature clash.
     */
    @JvmName("getRequestUrlOf")
    fun getRequestUrl(path: String): String = path.getRequestUrl()

    fun isNetworkUnreachable(): Boolean {
        // This check also shows a toast, so every unreachable-network check gives user-visible
        // feedback.
        return if (Utils.isNetworkUnreachable(Evernote.getEvernoteApplicationContext())) {
            toastNetError()
            true
        } else {
            false
        }
    }

    /**
     * Matching is done on the error text, so a retry only happens when that text contains one of
     * these exception class names; a null error gives false.
     */
    fun isRetryException(error: String?): Boolean {
        return error?.let {
            it.contains("java.net.SocketTimeoutException") || it.contains("java.net.ConnectException")
        } ?: false
    }

    fun toastNetError() {
        ToastUtils.showToast(R.string.generic_communications_error)
    }

    fun printLog(msg: String?) {
        // Logging is skipped in public builds.
        if (!Evernote.isPublicBuild()) {
            Log.i("====>EverHubRequest", msg)
        }
    }

    /**
     * The block is called only on a 200 response with a non-empty body; failures and offline or
     * logged-out states give no callback.
     */
    fun requestNewFollowCount(block: (Int?) -> Unit) {
        checkNetAndLoginState {
            HttpRequest.getInstance().get()
                .url(GET_NEW_FOLLOW_COUNT.getRequestUrl())
                .header("auth", Global.accountManager().account.authToken)
                .enqueue(object : HttpRequestResponse() {
                    override fun onFailure(statusCode: Int, error: String?) {
                        printLog("getNewFollowCount onFailure $error")
                    }

                    override fun onSuccess(statusCode: Int, response: String?) {
                        printLog("getNewFollowCount onSuccess $response")
                        if (statusCode == SUCCESS_CODE && !response.isNullOrEmpty()) {
                            // The count is read from the integer "counter" field of the response
                            // object.
                            block(JSONObject(response).getInt("counter"))
                        }
                    }
                })
        }
    }

}
