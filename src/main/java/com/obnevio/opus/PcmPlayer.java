/*
 * Plays raw 16-bit mono PCM at 16 kHz through a streaming AudioTrack. Its buffer is the platform
 * minimum or 1280 bytes, whichever is larger.
 */
package com.obnevio.opus;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * pcm 音频 播放
 */
public class PcmPlayer {
    public PcmPlayer() {
        int min_buffer_size = AudioTrack.getMinBufferSize(
                16000,
                AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        // BUFFER_SIZE is initialized before this body runs, so the track gets at least 1280 bytes,
        // which is 640 samples or 40 ms.
        audioTrack = new AudioTrack(
                AudioManager.STREAM_MUSIC,
                16000,
                AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT,
                Math.max(min_buffer_size, BUFFER_SIZE),
                AudioTrack.MODE_STREAM);
    }

    public final int BUFFER_SIZE = 1280;
    public AudioTrack audioTrack = null;

    public void WriteData(byte[] buffer)
    {
        if (audioTrack != null)
        {
            // play() is called before every write, so the first write starts playback and later
            // calls keep the track playing.
            audioTrack.play();
            audioTrack.write(buffer,0,buffer.length);
        }
    }

    @Override
    public void finalize() throws Throwable{
        super.finalize();
        if (audioTrack != null) {
            // Frees the native audio resources, and the null check keeps a second call from
            // releasing the track again.
            audioTrack.release();
            audioTrack = null;
        }
    }
}
