package com.obnevio.audiotranscribe.common

/**
 * The states are declared in lifecycle order, and value equals ordinal.
 */
enum class TranscribeStatus(val value: Int){
    NORMAL(0), // 只显示 “开启转写”， 表示正常的录制状态，还没开启转写
    TRANSCRIBE_START(1),  // 从点击开启转写到状态栏点击之间的状态
    TRANSCRIBING(2),  // 转写中，从状态栏点击之后到停止转写
    TRANSCRIBE_END(3)  // 停止转写到保存mp3之间的状态
}
