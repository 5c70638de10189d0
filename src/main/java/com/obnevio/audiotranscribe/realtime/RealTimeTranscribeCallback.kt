/*
 * Callbacks for aborting real-time transcription, allowing it, and showing its transcribed text.
 */
package com.obnevio.audiotranscribe.realtime

interface RealTimeTranscribeCallback {
    fun onAbortTranscribe()
    fun onAllowRealTimeTranscribe()
    fun populateTranscribeUI(text: String)
}
