/*
 * Declares a Retrofit GET request that fetches one page of a note's versions, with shard, note
 * guid, offset timestamp and page size in the path and the auth token and account type as headers.
 */
package com.evernote.ui.note.noteversion.http

import com.evernote.util.Global

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.Path

interface NoteVersionListApi {

    @Headers("Content-Type: application/json")
    @GET("/third/rte/version/list/{shardID}/{guid}/offset/{timestamp}/limit/{pageSize}")
    fun getNoteVersionList(
        @Path("shardID") shardID: String,
        @Path("guid") guid: String,
        @Path("timestamp") timestamp: Long,
        @Path("pageSize") pageSize: Int,
        @Header(AUTH_TOKEN) token: String,
        @Header(ACCOUNT_TYPE) type: Int
    ): Call<ResponseBody>

    companion object {
        const val AUTH_TOKEN = "auth"
        const val ACCOUNT_TYPE = "yxbj-account-type"
        // Picks the value for the account type header from the current account: 2 for a
        // business-only account, otherwise 1.
        fun getAccountType(): Int {
            return if (Global.accountManager().account.info().isUserBusinessOnlyAccount) {
                2
            } else {
                1
            }
        }
    }
}
