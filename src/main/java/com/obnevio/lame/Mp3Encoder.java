/*
 * Static bridge to a native MP3 encoder; the static block loads the mp3Encoder library when the
 * class initializes, and all encoding runs in the native methods.
 */
package com.obnevio.lame;

public class Mp3Encoder {

    public static void init(int inSampleRate, int outChannel, int outSampleRate, int outBitrate) {
        // Without a quality argument, quality 7 is used.
        init(inSampleRate, outChannel, outSampleRate, outBitrate, 7);
    }

    public static native String getLameVersion();

    public static native void init(int inSampleRate, int outChannel, int outSampleRate, int outBitrate, int quality);

    public static native int encode(short[] buffer_l, short[] buffer_r, int samples, byte[] mp3buf);

    public static native int flush(byte[] mp3buf);

    public static native void close();

    static {
        System.loadLibrary("mp3Encoder");
    }
}
