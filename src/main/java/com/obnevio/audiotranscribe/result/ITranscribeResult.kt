/*
 * Outcome events of a transcription request that the UI layer reacts to, one method per outcome.
 */
package com.obnevio.audiotranscribe.result

interface ITranscribeResult {
    fun taskSubmittedSuccessfully(vararg anys: Any)

    fun toast(text: String)

    fun timeout(timeMillis: String)

    fun cannotTranscribe(msg: String)

    fun isTranscribing()

    fun networkUnstable()

    fun noFreeQuota(id: String?)

    fun noNetwork()

    fun noQuota(id: String?)
}
