/*
 * Decodes fixed 160-byte Opus packets into 320 samples of 16 kHz mono PCM. It raises the gain of
 * each sample, converts the samples to bytes and writes them to a PcmPlayer, then returns those
 * same bytes. The native decoder handle is created in the constructor and released in finalize.
 */
package com.obnevio.opus;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class OpusPlayer {
    public OpusPlayer(){
        // Instance field initializers run before this body, so the rate and channel fields are
        // already set even though they are declared below.
        if (0 == decoderhandle) {
            decoderhandle = OpusUtils.createDecoder(
                    DEFAULT_AUDIO_SAMPLE_RATE,
                    DEFAULT_OPUS_CHANNEL);
        }
        pcmPlayer = new PcmPlayer();
    }

    static{
        System.loadLibrary("opusJni");
        System.loadLibrary("opus");
    }

    public final int BUFFER_LENGTH = 160;
    public final int DEFAULT_AUDIO_SAMPLE_RATE = 16000;
    public final int DEFAULT_OPUS_CHANNEL = 1;
    public long decoderhandle = 0;
    public PcmPlayer pcmPlayer = null;

    public byte[] decode(byte[] encode_buffer){
        // Returns null for a packet of any other length or when no decoder handle exists.
        if(encode_buffer == null || encode_buffer.length != BUFFER_LENGTH || decoderhandle == 0){
            return null;
        }else{
            // 320 samples at 16000 Hz is 20 ms of audio per packet.
            short[] decode_buffer = new short[320];
            OpusUtils.decode(decoderhandle,encode_buffer,decode_buffer);
            if(pcmPlayer != null)
            {
                // Shifting by 2 multiplies by 4 and clips to the 16-bit range, e.g. 10000 << 2 =
                // 40000, stored as 32767.
                dmic_adjust_gain(decode_buffer,320,2);
                // 320 shorts become 640 bytes.
                byte[] by = shortToBytes(decode_buffer);
                pcmPlayer.WriteData(by);
                return by;
            }else{
                return null;
            }
        }
    }

    public void dmic_adjust_gain(short[] buffer, int len, int gain) {
        for (int i=0; i<len; ++i) {
            // The shift is done in int, so it can exceed the short range and be clamped before the
            // cast back.
            buffer[i] = (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, buffer[i] << gain));
        }
    }

    @Override
    public void finalize() throws Throwable {
        super.finalize();
        if (decoderhandle != 0) {
            OpusUtils.destroyDecoder(decoderhandle);
            decoderhandle = 0;
        }
    }

    public byte[] shortToBytes(short[] src) {
        if (src == null)
            return null;
        int count = src.length;
        byte[] dest = new byte[count << 1];
        // Uses native byte order for each 16-bit sample, two bytes per sample.
        ByteBuffer.wrap(dest).order(ByteOrder.nativeOrder()).asShortBuffer().put(src);
        return dest;
    }

}
