/*
 * Lists the numeric result codes for transcribing a stored material. 0 means the request
 * succeeded, and each other code names one refusal or failure.
 */
package com.obnevio.audiotranscribe.common

object MaterialTranscribeStatusCode {
    const val CODE_REQUEST_SUCCESS = 0  // 请求成功，开始转写

    const val CODE_QUOTA_LIMIT = 2  // 转写总配额已达上限

    const val CODE_SINGLE_MATERIAL_LIMIT = 4  // 单条素材转写已达上限

    const val CODE_NO_TRANSCRIPTION_QUOTA = 13 // 无转写功能权限

    const val CODE_MATERIAL_NOT_FOUND = 14 // 素材不存在

    const val CODE_TRANSCRIBING = 15  // 当前素材正在转写中

    const val CODE_FAILED = 16 // 转写失败

    const val CODE_SINGLE_AUDIO_TOO_LONG = 17 // 单次长音频太长，禁止转写
}
