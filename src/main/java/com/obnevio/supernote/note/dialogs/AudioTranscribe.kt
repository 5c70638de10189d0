/*
 * Defines the audio transcribe option from its label string resource and AudioTranscribeHandler.
 */
package com.obnevio.supernote.note.dialogs

import com.obnevio.everconnection.R

object AudioTranscribe : OptionOperation(R.string.audio_transcribe, AudioTranscribeHandler)
