/*
 * Callback fired once a transcription task has been submitted.
 */
package com.obnevio.audiotranscribe.result

interface IPreTranscribeCallback {
    fun onSubmitted()
}
