/*
 * Identifies the image behind a content URI by reading up to its first 20 bytes and matching them
 * against a PNG signature or JPEG marker text. getCompressFormat opens and closes the stream
 * itself, tries isPng before isJpg, and wraps the outcome in a CompressionFileType whose format is
 * null when neither matches.
 */
package com.evernote.skitchkit.container;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Locale;

public class CompressionFileTypeDeterminer
{
    public static final String JFIF = "jfif";
    public final static byte[] PNG_ID_BYTES = new byte[] { (byte) 0x89, (byte) 0x50,
            (byte) 0x4e, (byte) 0x47, (byte) 0x0d, (byte) 0x0a, (byte) 0x1a, (byte) 0x0a };

    public static final String EXIF = "exif";

    public final Context mContext;

    public CompressionFileTypeDeterminer (Context context)
    {
        mContext = context;
    }

    public CompressionFileType getCompressFormat (final Uri selectedImageUri) throws IOException
    {
        int bytesRead;
        // One read fills at most these 20 bytes; any bytes past bytesRead stay zero.
        byte[] data = new byte[20];

        InputStream inputStream = null;
        try
        {
            inputStream = mContext.getContentResolver ().openInputStream (selectedImageUri);
            bytesRead = inputStream.read (data);
            // An empty stream is reported as an IOException rather than as an unknown format.
            if (bytesRead == -1)
            {
                throw new IOException ("Trying to read from 0 byte stream");
            }
        }
        finally
        {
            if (inputStream != null)
            {
                inputStream.close ();
            }
        }

        byte[] pngBuffer = new byte[8];
        System.arraycopy (data, 0, pngBuffer, 0, 8);

        if (isPng (pngBuffer, bytesRead))
        {
            return new CompressionFileType (Bitmap.CompressFormat.PNG);
        }
        else if (isJpg (data, bytesRead))
        {
            return new CompressionFileType (Bitmap.CompressFormat.JPEG);
        }
        else
        {
            return new CompressionFileType (null);
        }
    }

    public final boolean isJpg (byte[] data, int bytesRead) throws IOException
    {
        // Bytes are decoded with the default charset and lowercased with Locale.US, so the case
        // conversion does not depend on the device locale.
        String tmp = new String(data).toLowerCase (Locale.US);

        // Only a full 20-byte first read counts, so a shorter read yields false even when the
        // marker text is present.
        return bytesRead == 20 &&
               ( tmp.contains (JFIF) || tmp.contains (EXIF) );
    }

    public final boolean isPng (final byte[] buf, int bytesRead)
    {
        // At least the 8 signature bytes must have been read before the buffer is compared with
        // PNG_ID_BYTES.
        if (bytesRead >= 8)
        {
            return Arrays.equals (buf, PNG_ID_BYTES);
        }

        return false;
    }
}
