/*
 * Has two callbacks: one delivers times in seconds with a count, the other a failure status code.
 */
package com.obnevio.audiotranscribe.common

// 接口，用于将计算结果传递给外部调用者，其中函数参数1为免费时长，参数2为免费次数，参数3为可用时长
interface TranscriptionAvailableTimeListener {
    fun getAvailableAndFreeTimeSuccess(availableFreeTimeInSecond: Int, freeTimesCount: Int, availableTimeInSecond: Int)
    fun getAvailableTimeFailed(statusCode:Int)
}
