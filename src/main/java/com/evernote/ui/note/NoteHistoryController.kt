/*
 * Saves a note snapshot as a new server-side version. The request carries the current account's
 * shard and user id, plus the version's description and collaborator ids. The request bean is
 * serialized with Gson, re-wrapped as a JSONObject body, and posted with the account's auth token.
 * The outcome is reported only as success or failure through CallBack.
 */
package com.evernote.ui.note

import android.util.Log
import com.evernote.ui.note.bean.NoteVersion
import com.evernote.ui.note.bean.RecoveryNoteRequest
import com.evernote.util.Global
import com.google.gson.Gson
import com.obnevio.httprequest.HttpRequest
import com.obnevio.httprequest.response.HttpRequestResponse
import org.json.JSONObject
import timber.log.Timber

object NoteHistoryController {
    interface CallBack {
        fun onSuccess()
        fun onFailure()
    }

    /**
     * Returns at once. The callback fires later from the HTTP library's response handler.
     */
    fun recoveryNoteToServer(guid: String, snapshot: String, noteVersion: NoteVersion, callback: CallBack) {
        if (Timber.isLoggable(Log.DEBUG, null)) {
            Timber.rawLog(Log.DEBUG, null, null, "##### recoveryNoteToServer")
        }
        val shard = Global.accountManager().account.info().shardId
        val uid = Global.accountManager().account.info().userId
        val request = RecoveryNoteRequest()
        request.snapshot = snapshot
        request.desc = noteVersion.desc
        request.guid = guid
        request.shard = shard
        // The account's user id is widened to Long to match the request field.
        request.uid = uid.toLong()
        request.collaboraters = noteVersion.uids
        // Gson produces the JSON text, and JSONObject re-parses it because the request builder
        // takes a JSONObject body.
        val gs = Gson().toJson(request)
        HttpRequest.getInstance()
                .post()
                .json(JSONObject(gs))
                .header("auth", Global.accountManager().account.authToken)
                .url(Global.accountManager().account.info().serviceUrl + "/third/rte/version/create")
                .enqueue(object : HttpRequestResponse() {
                    override fun onFailure(statusCode: Int, error: String?) {
                        callback.onFailure()
                    }

                    // The response body is not inspected, so any response routed to onSuccess
                    // counts as a saved version.
                    override fun onSuccess(statusCode: Int, response: String?) {
                        callback.onSuccess()
                    }
                })
    }
}
