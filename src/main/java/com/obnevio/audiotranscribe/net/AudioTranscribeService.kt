/*
 * Declares a Retrofit interface with two JSON POST calls under one voice API base path. Each call
 * sends an auth token in a header and a JsonObject body built by the caller, and returns an RxJava
 * Observable of CommonResponse. The companion constants hold that path and the key names callers
 * use for header and body fields.
 */
package com.obnevio.audiotranscribe.net

import com.google.gson.JsonObject
import com.obnevio.audiotranscribe.bean.CommonResponse
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST

interface AudioTranscribeService {

    companion object {

        // 请求参数定义
        const val BASE_URI_AUDIO_TRANSCRIBE = "/third/voice/api/voice"

        const val PARAM_MATERIAL_ID = "materialId"
        const val PARAM_NOTE_GUID = "noteGuid"
        const val PARAM_RESOURCE_GUID = "resourceGuid"

        // voice详情
        const val PARAM_VOICE_TITLE = "voiceTitle"
        const val PARAM_DURATION = "duration"

        const val PARAM_REQUEST_TYPE = "requestType"

        /**
         * Both calls use this value as their header name, so changing it changes the header sent
         * on every request.
         */
        const val PARAM_AUTH = "auth"

        // other
        const val PARAM_VOICE_UUID = "voiceUUID"
        const val PARAM_SHARD_ID = "shardId"
    }


    /**
     * 转写录音文件
     */
    @POST("${BASE_URI_AUDIO_TRANSCRIBE}/createVoiceConverterTextTask")
    @Headers("Content-Type: application/json")
    fun transcribeAudioInNote(
        @Header(PARAM_AUTH) token: String,
        @Body body: JsonObject
    ): Observable<CommonResponse>

    /**
     * 录音数据上报
     */
    @POST("${BASE_URI_AUDIO_TRANSCRIBE}/reportNoteWithVoice")
    @Headers("Content-Type: application/json")
    fun reportNoteWithVoice(
        @Header(PARAM_AUTH) token: String,
        @Body body: JsonObject
    ): Observable<CommonResponse>
}
