/*
 * Contract for starting, stopping, pausing and resuming a recording session.
 */
package com.obnevio.audiotranscribe.realtime

interface RecordAction {
    fun startRecording()

    fun stopRecording()

    fun pauseRecording()

    fun resumeRecording()
}
