package com.obnevio.audiotranscribe.bean

const val PCM = "pcm"
const val MP3 = "mp3"
const val OPUS = "opus"
/**
 * Input and output both default to 16000 Hz, the same as SampleRate.defaultSampleRate.
 */
const val DEFAULT_INPUT_SAMPLE_RATE = 16000
const val DEFAULT_OUTPUT_SAMPLE_RATE = 16000
const val MP3_OUT_BITRATE_16 = 16
const val MP3_OUT_BITRATE_8 = 8
const val DEFAULT_ENCODE_CHANNEL_COUNT = 1
const val DEFAULT_ENCODE_QUALITY = 7

/**
 * Parameters the MP3 encoder is started with: input sample rate, channel count, output bitrate
 * and LAME quality (0 best, 9 fastest).
 */
class AudioFormat(
    var inSampleRate: Int = DEFAULT_INPUT_SAMPLE_RATE,
    var channelCount: Int = DEFAULT_ENCODE_CHANNEL_COUNT,
    var mp3OutBitrate: Int = MP3_OUT_BITRATE_16,
    var quality: Int = DEFAULT_ENCODE_QUALITY
)
