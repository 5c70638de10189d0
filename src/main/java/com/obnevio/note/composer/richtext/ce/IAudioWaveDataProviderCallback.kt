/*
 * Receives an attachment's loaded wave samples, plus a nullable error message.
 */
package com.obnevio.note.composer.richtext.ce

import com.evernote.note.composer.Attachment

interface IAudioWaveDataProviderCallback {
  fun didLoadComplete(error: String?, attachment: Attachment, waveData: List<Double>)
}
