/*
 * Fetches one page of a note's version history over Retrofit and publishes the outcome as a
 * NoteVersionModelBean on responseLiveData. request sets isLoading before the call, and each
 * callback clears it, so a second request is refused while one is pending. On a body, the JSON is
 * parsed with Gson and each version gets one UserInfo per uid key, coloured from borderColors in
 * turn. Results are posted with postValue, which may be called from any thread.
 */
package com.evernote.ui.note.noteversion

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.evernote.android.ce.event.UserInfo
import com.evernote.ui.note.bean.NoteVersionResponse
import com.evernote.ui.note.noteversion.http.NoteVersionListApi
import com.evernote.ui.note.noteversion.http.NoteVersionListRetrofit
import com.evernote.util.Global
import com.google.gson.Gson
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import timber.log.Timber
import java.net.HttpURLConnection

class HistoryListViewModel(val guid: String) : ViewModel() {
    /**
     * Also read by the fragment to skip refresh and load-more while busy.
     */
    var isLoading = false
    val borderColors =
        arrayOf("#00BF66", "#00CBC6", "#0097FF", "#7D58D3", "#D94379", "#FF7A00", "#F0CE16", "#8BC206")
    val responseLiveData = MutableLiveData<NoteVersionModelBean>()

    fun request(isRefresh: Boolean, timestamp: Long) {
        if (isLoading) {
            return
        }
        isLoading = true
        httpRequest(isRefresh, timestamp)
    }

    fun httpRequest(isRefresh: Boolean, timestamp: Long) {
        val shardId = Global.accountManager().account.info().shardId
        // A null token is sent as "".
        val authToken = Global.accountManager().account.info().authToken ?: ""
        val call =
            NoteVersionListRetrofit.versionListService.getNoteVersionList(
                shardId,
                guid,
                timestamp,
                PAGE_SIZE,
                authToken,
                NoteVersionListApi.getAccountType()
            )

        call.enqueue(object : Callback<ResponseBody> {
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                isLoading = false
                val bean = NoteVersionModelBean()
                bean.isRefresh = isRefresh
                bean.success = false
                bean.message = t.message.toString()
                responseLiveData.postValue(bean)
                Timber.d(
                    "NoteVersionViewModel onFailure = ${t.message}"
                )
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                Timber.d("NoteVersionViewModel onResponse")
                try {
                    isLoading = false
                    val bean = NoteVersionModelBean()
                    bean.isRefresh = isRefresh
                    // Only status 200 counts as success. Retrofit gives a null body for non-2xx
                    // codes, so a 404 posts success false at once.
                    bean.success = response.code() == HttpURLConnection.HTTP_OK
                    // The posted bean keeps its default NoteVersionResponse, not null, so the
                    // observer still reads its more flag.
                    if (response.body() == null) {
                        responseLiveData.postValue(bean)
                        return
                    }
                    val bodyStr = response.body()!!.string()
                    val model: NoteVersionResponse?
                    model = Gson().fromJson(bodyStr, NoteVersionResponse::class.java)
                    val list = model?.data
                    // Colours cycle per version and restart at 0 for each one: with 8 colours, the
                    // first key gets index 0 and the ninth wraps back to index 0.
                    list?.forEach { data ->
                        var i = 0
                        data.uids.keys.forEach { uid ->
                            val userInfo =
                                UserInfo(
                                    uid,
                                    "",
                                    borderColors[i % borderColors.size],
                                    null
                                )
                            data.userInfos.add(userInfo)
                            i++
                        }
                    }
                    bean.response = model
                    responseLiveData.postValue(bean)
                } catch (e: Exception) {
                    Timber.e("getNoteVersionList e: ${e.message}")
                }
            }
        })
    }

    /**
     * A new bean defaults to a failed refresh with an empty response, and each callback overwrites
     * only the fields it knows.
     */
    class NoteVersionModelBean {
        var response: NoteVersionResponse? = NoteVersionResponse()
        var success = false
        var message: String = ""
        var isRefresh: Boolean = true
    }

    companion object {
        /**
         * Number of versions asked for per page.
         */
        const val PAGE_SIZE = 10
    }
}
