/*
 * Shared low-level routines for the container readers and writers: UTF-8 chunk tags, big-endian
 * 4-byte integer packing, UUID encoding for resource chunks, and bounded stream copies. The chunk
 * layout these helpers serve is a 4-byte length, a 4-byte tag, the data and a 4-byte CRC.
 * streamBinaryToFileComputeCRC uses the calling thread's CRC32 from crcProvider and resets it on
 * each call, so a caller must take the returned value before starting another CRC copy on the same
 * thread.
 */
package com.evernote.skitchkit.container;

import com.evernote.skitchkit.utils.FileHelper;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.UUID;
import java.util.zip.CRC32;

public class ContainerHelper
{
    public static String TAG = "ContainerHelper";
    public static final String SKMF = "skMf";
    public static final String SKRF = "skRf";
    public static final String IEND = "IEND";
    public static final String SKITCH = "skitch";

    /**
     * Readers compare these with Arrays.equals against the 4 tag bytes of each chunk; b_SKITCH is
     * 6 bytes and ends a JPEG container.
     */
    public static final byte[] b_SKMF = toBytes (SKMF);
    public static final byte[] b_SKRF = toBytes (SKRF);
    public static final byte[] b_IEND = toBytes (IEND);
    public static final byte[] b_SKITCH = toBytes (SKITCH);

    /**
     * One CRC32 per thread, so concurrent writers never share checksum state.
     */
    public static final ThreadLocal <CRC32> crcProvider = new ThreadLocal <CRC32> ()
    {
        @Override
        public CRC32 initialValue ()
        {
            return new CRC32 ();
        }
    };

    /**
     * Returns null for a file shorter than 16 bytes; otherwise packs the UUID as two big-endian
     * longs, most significant first, which readers turn back into a UUID with two readLong calls.
     */
    public static byte[] getBytesForSkrfUuid (File file, UUID uuid) throws IOException
    {
        if (file.length () < 16)
        {
            return null;
        }

        ByteArrayOutputStream byteOut = new ByteArrayOutputStream (16);
        DataOutputStream dos = new DataOutputStream (byteOut);

        dos.writeLong (uuid.getMostSignificantBits ());
        dos.writeLong (uuid.getLeastSignificantBits ());

        return byteOut.toByteArray ();
    }

    public static CRC32 getCRC ()
    {
        return crcProvider.get ();
    }

    /**
     * Big-endian decode: bytes 00 00 01 02 at offset give 258, and masking with 0xff stops
     * negative bytes from sign-extending.
     */
    public static int readInt4fromBytes (byte[] intBuff, int offset)
    {
        int len = (intBuff[offset] & 0xff) << 24 |
                  (intBuff[offset + 1] & 0xff) << 16 |
                  (intBuff[offset + 2] & 0xff) << 8  |
                  (intBuff[offset + 3] & 0xff);

        return len;
    }

    /**
     * Copies exactly sizeToRead bytes in pieces no larger than buffer, taking a true result from
     * FileHelper.safeRead to mean currSizeToRead bytes are in the buffer. A size of zero or less
     * copies nothing and does not throw.
     */
    public static void streamBinaryToFile (InputStream inStream,
                                           OutputStream outStream,
                                           int sizeToRead,
                                           byte buffer[]) throws IOException
    {

        int totalSizeLeft = sizeToRead;
        while (totalSizeLeft > 0)
        {
            int currSizeToRead = Math.min (buffer.length, totalSizeLeft);
            boolean success = FileHelper.safeRead (inStream, buffer, 0, currSizeToRead);
            if (!success)
            {
                break;
            }

            if (currSizeToRead > 0)
            {
                outStream.write (buffer, 0, currSizeToRead);
                totalSizeLeft -= currSizeToRead;
            }
        }

        // Stopping with bytes still owed is reported as corruption, so a truncated chunk does not
        // pass silently.
        if (totalSizeLeft > 0)
        {
            throw new IOException ("File is corrupted - could not read all the requested data from the file");
        }
    }

    /**
     * Copies like streamBinaryToFile, but the CRC first covers optionalArrayBefore and then
     * optionalArray; the JPEG writer passes the tag and the UUID bytes there, so the sum spans tag
     * plus data as in a PNG chunk.
     */
    public static int streamBinaryToFileComputeCRC (InputStream inStream,
                                                    OutputStream outStream,
                                                    int sizeToRead,
                                                    byte optionalArray[],
                                                    byte optionalArrayBefore[],
                                                    byte buffer[]) throws IOException
    {
        CRC32 crc = ContainerHelper.getCRC ();
        // The thread's CRC32 may still hold an earlier sum, so it is cleared first.
        crc.reset ();

        if (optionalArrayBefore != null)
        {
            crc.update (optionalArrayBefore, 0, optionalArrayBefore.length);
        }

        if (optionalArray != null)
        {
            crc.update (optionalArray, 0, optionalArray.length);
        }
        int totalSizeLeft = sizeToRead;
        while (totalSizeLeft > 0)
        {
            int currSizeToRead = Math.min (buffer.length, totalSizeLeft);
            boolean success = FileHelper.safeRead (inStream, buffer, 0, currSizeToRead);
            if (!success)
            {
                break;
            }

            if (currSizeToRead > 0)
            {
                outStream.write (buffer, 0, currSizeToRead);
                crc.update (buffer, 0, currSizeToRead);
                totalSizeLeft -= currSizeToRead;
            }
        }

        if (totalSizeLeft > 0)
        {
            throw new IOException ("File is corrupted - could not read all the requested data from the file");
        }

        // A CRC32 value fits in 32 bits, so the cast keeps the whole sum, though the int may come
        // out negative.
        return (int)crc.getValue ();
    }

    public static void streamSmallBytesToFile (OutputStream stream, byte[] bytes)
    throws IOException
    {
        stream.write (bytes, 0, bytes.length);
    }

    /**
     * Java requires UTF-8 to be supported, so the null return is not reached in practice.
     */
    public static byte[] toBytes (String s)
    {
        try
        {
            return s.getBytes ("UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace ();
        }
        return null;
    }

    /**
     * Inverse of readInt4fromBytes: 258 is stored as 00 00 01 02 starting at offset.
     */
    public static void writeInt4tobytes (int len, byte[] result, int offset)
    {
        result[offset] = (byte)((len >> 24) & 0xFF);
        result[offset + 1] = (byte)((len >> 16) & 0xFF);
        result[offset + 2] = (byte)((len >> 8) & 0xFF);
        result[offset + 3] = (byte)(len & 0xFF);
    }
}
