/*
 * Collects the microphone capture settings: source, sample rate, channel mask, 16-bit PCM
 * encoding, per-frame buffer size and bit rate. The nested default fields are var, so changing one
 * alters the value every later reader in the process sees. At the default 16 kHz mono 16-bit, the
 * 1280-byte buffer holds 640 samples, which is 40 ms of audio.
 */
package com.obnevio.audiotranscribe.common

import android.annotation.SuppressLint
import android.media.AudioFormat
import android.media.MediaRecorder

object AudioParamsConfig {

    /**
     * 声音来源
     * 音频源可自行调节
     */
    const val AUDIO_SOURCE = MediaRecorder.AudioSource.MIC // 声音来源

    object SampleRate {
        // 采样率
        const val SAMPLE_RATE_16000HZ = 16000
        const val SAMPLE_RATE_44100HZ = 44100
        const val SAMPLE_RATE_48000HZ = 48000
        var defaultSampleRate: Int =
            SAMPLE_RATE_16000HZ   // 声音采样率：语音识别专用(转写)
    }

    object ChannelConfig {
        // 声道
        const val CHANNEL_SINGLE: Int = AudioFormat.CHANNEL_IN_MONO // 单声道
        const val CHANNEL_DUAL = AudioFormat.CHANNEL_IN_STEREO  // 双声道
        var defaultChannel: Int = CHANNEL_SINGLE
    }

    @SuppressLint("ShortAudioFormatPropertyDetector")
    const val AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT // 声音格式
    // 每帧的缓冲区大小大小，推荐1280
    const val BUFFER_SIZE = 1280

    object BitRate {
        // 比特率
        const val BIT_RATE_32Kbps = 32000
        const val BIT_RATE_64Kbps = 64000
        const val BIT_RATE_96Kbps = 96000
        const val BIT_RATE_128Kbps = 128000
        var defaultBitRate = BIT_RATE_96Kbps // 采样比特率
    }
}
