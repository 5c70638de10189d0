/*
 * Exchanges a mobile-carrier verification token for a login by posting it to the current service
 * host and copying a successful response into this instance's mutable fields.
 * beginVerifyCmicSSoCode calls verifyCmicSSoToken, which builds the JSON request from the token,
 * platform, channel referral code and further auth fields. It gets the response back as a return
 * value. Callers should read the fields only after beginVerifyCmicSSoCode returns.
 */
package com.obnevio.cmicsso

import com.evernote.Evernote
import com.evernote.client.EvernoteService
import com.evernote.ui.helper.Login
import com.evernote.util.Global
import com.evernote.util.JSONUtil
import com.meituan.android.walle.WalleChannelReader
import com.obnevio.everconnection.wxapi.WechatLoginPresenter
import okhttp3.MediaType
import okhttp3.RequestBody
import org.json.JSONObject

class CmicSsoHelper {

    /**
     * These fields change only when a success response code is seen; a failed response leaves
     * earlier values untouched.
     */
    var isSecondFactorRequired = false
    var authenticationToken = ""
    var secondFactorDeliveryHint = ""
    var currentTime = 0L
    var expiration = 0L

    fun beginVerifyCmicSSoCode(token: String) {
        try {
            val result = verifyCmicSSoToken(token)
            val responseCode = result.optString("responseCode")
            // Login and new-registration successes are handled alike; any other or missing code
            // skips all assignments.
            if (responseCode == "AUTH_SUCCESS_LOGIN_SUCCESS" || responseCode == "AUTH_SUCCESS_REGISTRY_SUCCESS") {
                val loginSuccessResponseData = result.optJSONObject("loginSuccessResponseData")
                // If loginSuccessResponseData is absent, each field falls back to an empty or zero
                // default.
                authenticationToken = loginSuccessResponseData?.optString("authToken") ?: ""
                isSecondFactorRequired = loginSuccessResponseData?.optBoolean("twoFactorEnabled") ?: false
                secondFactorDeliveryHint = loginSuccessResponseData?.optString("twoFactorHint") ?: ""
                currentTime = loginSuccessResponseData?.optLong("currentTime") ?: 0
                expiration = loginSuccessResponseData?.optLong("expiration") ?: 0
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Uses the signed-in account's service host, otherwise the host chosen during login bootstrap.
     */
    fun getCurrentHost(): String {
        return if (Global.accountManager().account.isLoggedIn) {
            EvernoteService.getServiceHttp() + Global.accountManager().account.info().serviceHost
        } else EvernoteService.getServiceHttp() + Login.getInstance().selectedBootstrapServiceHost
    }

    /**
     * Never throws: on any exception it returns an empty JSONObject, which the caller treats as
     * non-success.
     */
    fun verifyCmicSSoToken(token: String): JSONObject {
        return try {
            val builder = JSONUtil.initRequest(getCurrentHost()+"/third/auth/v1/cmpassport/verify");
            val jsonObject =  JSONObject();
            jsonObject.put("verificationToken",token);
            jsonObject.put("platform","ANDROID");
            // Falls back to "No_Channel" when no channel is embedded in the package.
            jsonObject.put("referralCode",WalleChannelReader.getChannel(Evernote.getEvernoteApplicationContext(),"No_Channel"))
            // Must run before the body is serialized below, or its additions would be lost.
            WechatLoginPresenter.appendReqAuth(jsonObject)
            val body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonObject.toString());
            builder.post(body)
            JSONUtil.requestForJSON(builder.build())
        }catch (e:Exception){
            e.printStackTrace()
            JSONObject()
        }
    }
}
