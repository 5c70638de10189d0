/*
 * Fetches the signed-in account's public user profile over HTTP and saves its nickname in the
 * default preferences. The request runs asynchronously. The response handler parses the
 * "userProfile" JSON object into CommonUserInfo, stores the nickname under
 * "pref_key_profile_verify_nickname" and writes a debug log. Nothing is done on an HTTP failure.
 */
package com.obnevio.everpen.connect

import android.text.TextUtils
import com.evernote.Preferences
import com.evernote.util.Global
import com.google.gson.Gson
import com.obnevio.discoveryinxiang.model.CommonUserInfo
import com.obnevio.httprequest.HttpRequest
import com.obnevio.httprequest.response.HttpRequestResponse
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber

object FetchVerifyNickNamePresenter{
    fun fetchVerifyNickName(){
        // The userId parameter and the service base URL are both read from the current account
        // each time this is called, so the profile fetched is always for whichever account is
        // active at call time.
        HttpRequest.getInstance().get()
            .param("userId", Global.accountManager().account.info().userId.toString())
            .url(Global.accountManager().account.info().serviceUrl + "/third/profile/public/restful/public-user-profile")
            .enqueue(object : HttpRequestResponse() {
                override fun onSuccess(statusCode: Int, response: String) {
                    try {
                        val jsonObject = JSONObject(response)
                        // If the response has no "userProfile" object, the handler returns and the
                        // stored nickname is left as it was.
                        val userProfile = jsonObject.optJSONObject("userProfile") ?: return
                        val verifyUserInfo = Gson().fromJson(userProfile.toString(),
                            CommonUserInfo::class.java)
                        val preferences = Preferences.getDefaultPreferences()
                        // A null or empty nickname never overwrites a previously stored value.
                        if (!TextUtils.isEmpty(verifyUserInfo.nickname)) {
                            preferences.edit().putString("pref_key_profile_verify_nickname", verifyUserInfo.nickname).apply()
                        }
                        if (Timber.isLoggable(3, null)) {
                            Timber.rawLog(3, null, null, "#####  fetchVerifyNickName = ${verifyUserInfo.nickname} --${Global.accountManager().account.info().userId}")
                        }
                    } catch (e: JSONException) {
                        // A malformed response body is only printed and the stored nickname stays
                        // unchanged.
                        e.printStackTrace()
                    }
                }

                override fun onFailure(statusCode: Int, error: String) {}
            })
    }

}
