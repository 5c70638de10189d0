/*
 * Capture parameters that RealTimeTranscribeWorker passes to AudioRecord: microphone source,
 * 16-bit PCM, and the default rate and channel.
 */
package com.obnevio.audiotranscribe.realtime

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import com.obnevio.audiotranscribe.common.AudioParamsConfig

class TranscribeAudio {

    val audioSource = MediaRecorder.AudioSource.MIC
    var sampleRateInHz = AudioParamsConfig.SampleRate.defaultSampleRate
    var channelConfig = AudioParamsConfig.ChannelConfig.defaultChannel
    var audioFormat = AudioFormat.ENCODING_PCM_16BIT
    /**
     * Computed once from the initial values, so changing the rate, channel or format afterwards
     * leaves it stale.
     */
    var bufferSize = AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig, audioFormat)

}
