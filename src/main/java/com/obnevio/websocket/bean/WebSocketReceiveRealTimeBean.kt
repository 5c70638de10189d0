/*
 * Models a real-time receive message: a code, a uuid and an optional list of timed segments, each
 * with result text, a final flag and optional word entries.
 */
package com.obnevio.websocket.bean

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class WebSocketReceiveRealTimeBean(
    var code: Int, var uuid:
    String, var segmentList: MutableList<Segment>?
) : Serializable {
    data class Segment(var beginTime: Long, var endTime: Long, var result: String, var finalStatus: Boolean,var wordList: MutableList<Word>?) : Serializable {
        /**
         * Leaves wordList null for segments built without word detail.
         */
        constructor(beginTime: Long, endTime: Long, result: String, finalStatus: Boolean) : this(beginTime, endTime, result, finalStatus, null)
    }

    @Keep
    data class Word(var startFrame: Long, var endFrame: Long, var type: Int, var word: String):Serializable

}
