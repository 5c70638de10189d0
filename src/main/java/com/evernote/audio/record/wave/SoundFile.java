package com.evernote.audio.record.wave;

/**
 * The per-frame gains of a decoded sound file, as {@link GenerateWave} reads them.
 */
public class SoundFile {

    private final int[] mFrameGains;

    public SoundFile(int[] frameGains) {
        mFrameGains = frameGains;
    }

    public int getNumFrames() {
        return mFrameGains.length;
    }

    public int[] getFrameGains() {
        return mFrameGains;
    }
}
