/*
 * Asks the account's service to produce a summary for a note, and decides which note sources may
 * request one. generateSummary posts a JSON body with the note GUID, shard ID and share key,
 * authenticated by the account token. It then turns the reply into a SummaryCallback result.
 * isValidSource checks a source name against a list read from remote configuration. Requests are
 * tagged with this object, so onCancelRequest drops every pending summary request at once.
 */
package com.obnevio.summary

import android.text.TextUtils
import android.util.Log
import com.evernote.config.ConfigurationManager
import com.evernote.util.accountManager
import com.obnevio.httprequest.HttpRequest
import com.obnevio.httprequest.response.HttpRequestResponse
import org.json.JSONArray
import org.json.JSONObject

/**
 * 摘要管理类
 **/
object SummaryManager {
    val TAG: String = SummaryManager::class.java.simpleName

    /**
     * 生成摘要
     */
    fun generateSummary(noteGuid : String,shardId : String,shareKey : String?,callback: SummaryCallback){
        // An empty GUID fails synchronously, before any network call is made.
        if (TextUtils.isEmpty(noteGuid)){
            callback.onFailure()
            return
        }
        val account = accountManager().account
        val responseListener = object : HttpRequestResponse() {
            override fun onFailure(statusCode: Int, error: String?) {
                callback.onFailure()
                Log.e(TAG, "generateSummary onFailure $statusCode,$error")
            }

            override fun onSuccess(statusCode: Int, response: String?) {
                Log.e(TAG, "generateSummary onSuccess $statusCode,$response")
                // Success needs HTTP 200, a non-empty body, commonResponse.code equal to 200 and a
                // non-empty summaryInfo. Any other case, including JSON that cannot be parsed,
                // falls through to onFailure.
                if (!TextUtils.isEmpty(response) && statusCode == 200) {
                    try {
                        val item = JSONObject(response)
                        val commonResponse = item.optJSONObject("commonResponse")
                        if (commonResponse != null && commonResponse.optInt("code") == 200){
                            val summaryInfo = item.optString("summaryInfo")
                            if (!TextUtils.isEmpty(summaryInfo)) {
                                callback.onSuccess(summaryInfo)
                                // Returning here keeps the shared onFailure call below from also
                                // firing.
                                return
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    callback.onFailure()
                } else {
                    callback.onFailure()
                }
            }
        }

        val serviceUrl = account.info().getServiceUrl()+ SummaryConst.URL_GENERATE_SUMMARY
        val json = JSONObject()
        json.put("noteGuid", noteGuid)
        json.put("shardId", shardId)
        // With org.json, putting a null value removes the key, so a null shareKey is left out of
        // the body.
        json.put("shareKeyOrGlobalId", shareKey)
        // The tag is what onCancelRequest cancels by.
        HttpRequest.getInstance()
            .post()
            .tag(this)
            .header("auth", account.authToken)
            .url(serviceUrl)
            .isBody(true)
            .body(json.toString())
            .enqueue(responseListener)

    }

    /**
     * 是否是生成摘要支持的笔记来源
     */
    fun isValidSource(noteSource : String?) : Boolean{
        if (TextUtils.isEmpty(noteSource)){
            return false
        }
        try {
            // The remote value falls back to the default list. For example, "web.clip" is accepted
            // under the default list, while a malformed array throws and yields false.
            val summarySourceListStr = ConfigurationManager.getInstance().getConfig(
                SummaryConst.APOLLO_KEY_SUMMARY_SOURCE_LIST,
                SummaryConst.DEFAULT_SUMMARY_SOURCE_LIST
            )
            val summarySourceList : MutableList<String> = ArrayList()
            val arr = JSONArray(summarySourceListStr)
            if (arr.length() > 0){
                val len = arr.length()
                var i = 0
                while (i < len){
                    summarySourceList.add(arr.getString(i))
                    i++
                }
            }
            if (summarySourceList.isEmpty()){
                return false
            }
            return summarySourceList.contains(noteSource)
        }catch (e: Exception){
            e.printStackTrace()
        }
        return false
    }

    /**
     * 停止获取摘要
     */
    fun onCancelRequest(){
        HttpRequest.getInstance().cancel(this)
    }
}
