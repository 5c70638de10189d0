/*
 * JNI bindings to the Opus library. Each create call returns a long handle, which is passed to
 * encode or decode and finally to the matching destroy call.
 */
package com.obnevio.opus;

public class OpusUtils {
    static{
        System.loadLibrary("opusJni");
        System.loadLibrary("opus");
    }

    public static native long createEncoder(
            int sample_rate, int channels, int application, int bitrate);

    public static native long createDecoder(int sample_rate, int channels);

    public static native int encode(
            long handler, short[] input_buf, int frame_size, byte[] output_buf);

    public static native int decode(long handler, byte[] input_buf, short[] output_buf);

    public static native void destroyEncoder(long handler);

    public static native void destroyDecoder(long handler);
}
