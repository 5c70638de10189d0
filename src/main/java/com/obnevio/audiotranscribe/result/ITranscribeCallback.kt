/*
 * Callback receiving either a parsed server response or an exception.
 */
package com.obnevio.audiotranscribe.result

import com.obnevio.audiotranscribe.bean.CommonResponse

interface ITranscribeCallback {

    fun onResponse(commonResponse: CommonResponse)


    fun onThrowable(exception: Exception)
}
