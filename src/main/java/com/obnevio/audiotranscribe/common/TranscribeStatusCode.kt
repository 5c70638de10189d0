package com.obnevio.audiotranscribe.common

object TranscribeStatusCode {
    /**
     * Only the network and server failures are -1 and 0. Every other code is in the 66xxx range.
     */
    const val CODE_MINUS_1 = -1 // 网络请求失败
    const val CODE_0 = 0 // 服务器异常

    const val CODE_REQUEST_SUCCESS = 66200 // 成功

    const val CODE_ALLOW_RT_TRANSCRIPTION = 66201 // 超出每日可以使用的转写时长

    const val CODE_WS_REACH_MAXIMUM_SURVIVAL_TIME = 66203 // WS 连接达到连接最大时长，断开连接

    const val CODE_NO_TRANSCRIPTION_QUOTA = 66204 // 无法使用转写功能

    const val CODE_FREE_TRIAL_NO_QUOTA = 66207 // 试用期体验额度已使用完 单次体验时长

    const val CODE_FREE_TRIAL_EXCEED_SINGLE_DURATION = 66208 // 试用期 单次体验时长已使用超 xxx 分钟

    const val CODE_FREE_TRIAL_STATUS = 66209 // 转写试用买断vip 试用期已过未

    const val CODE_CURRENT_VOICE_BUYQUOTO_NOT = 66211 // 语记vip用户单次转写时长额度不足

    const val CODE_IS_TRANSCRIBING = 66703 // 当前录音正在转写

    const val CODE_EXCEED_MAXIMUM_AUDIO_OF_5_HOURS = 66705 // 超过最大5小时长音频
}
