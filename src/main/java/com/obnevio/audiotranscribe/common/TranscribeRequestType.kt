package com.obnevio.audiotranscribe.common

// 转写任务含义
enum class TranscribeRequestType(val value: Int) {
    /**
     * These numbers differ from BizType: VOICE_NOTE_APP is 4 here but 5 there.
     */
    YX(1), // 印象笔记接口
    MP(2), // 听书接口
    REQUEST_TYPE_3(3),
    VOICE_NOTE_APP(4) // 语记 会议模式
}
