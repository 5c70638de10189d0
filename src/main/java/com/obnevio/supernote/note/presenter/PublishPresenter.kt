/*
 * Calls the account's service over HTTP to unpublish a note or to ask whether it is published, and
 * passes the outcome to caller callbacks. Both requests build their URL from the current account's
 * service URL and send the auth token as a header. Results arrive later, through enqueue, rather
 * than as return values.
 */
package com.obnevio.supernote.note.presenter

import com.evernote.util.Global
import com.evernote.util.TextUtil
import com.obnevio.httprequest.HttpRequest
import com.obnevio.httprequest.response.HttpRequestResponse
import org.json.JSONException
import org.json.JSONObject

class PublishPresenter:IPublishPresenter {
    
    override fun cancelPublishNote(
        authToken: String?,
        noteGuid: String?,
        cancelSuccess: () -> String,
        cancelFailed: (errMsg: String?) -> String
    ) {

        HttpRequest.getInstance().post()
            .header("auth",authToken)
            .param("noteGuid",noteGuid)
            .url(Global.accountManager().account.info().serviceUrl + "/third/discovery/client/restful/public/blog-note/unpublish")
            .enqueue(object : HttpRequestResponse(){
                override fun onFailure(statusCode: Int, error: String?) {
                    cancelFailed.invoke(error.orEmpty())
                }

                override fun onSuccess(statusCode: Int, response: String?) {
                    // The response body is not read.
                    cancelSuccess.invoke()
                }

            })

    }

    override fun checkNoteIsPublished(guid: String?, hasPublished: (Boolean?) -> String) {
        // Stays empty if reading the account info throws, and the request is still sent.
        var authToken: String? = ""
        try{
            authToken = Global.accountManager().account.info().authToken
        }catch (e:Exception){}

        // A null or empty guid makes no request and reports false at once.
        if(TextUtil.isEmpty(guid)){
            hasPublished.invoke(false)
            return
        }

        HttpRequest.getInstance().get()
            .header("auth",authToken)
            .param("noteGuid",guid)
            .url(Global.accountManager().account.info().serviceUrl + "/third/discovery/client/restful/public/blog-note/exists")
            .enqueue(object : HttpRequestResponse(){
                override fun onFailure(statusCode: Int, error: String?) {
                    // Failures are reported as not published.
                    hasPublished.invoke(false)
                }

                override fun onSuccess(statusCode: Int, response: String?) {
                    var jsonObject:JSONObject? = null
                    try{
                        jsonObject = JSONObject(response)
                    }catch (e:JSONException){
                        e.printStackTrace()
                    }

                    // If the body is not valid JSON, the callback is never invoked.
                    jsonObject ?: return

                    // optBoolean gives false when the key is missing, so a body of {} reports
                    // false.
                    val exists = jsonObject.optBoolean("exists")
                    hasPublished.invoke(exists)
                }

            })
    }


}
