/*
 * Reads container data stored as extra chunks inside a PNG: after the 8-byte PNG signature, each
 * chunk is a 4-byte length, a 4-byte type, the data and a 4-byte CRC. isArchive scans the types
 * until it sees skMf or skRf. unpackArchive walks all chunks, writing metadata and resource chunks
 * to the places a ContainerInformation names. Both methods open their own stream and close it in a
 * finally block.
 */
package com.evernote.skitchkit.container;

import android.content.Context;
import android.net.Uri;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

public class ContainerReaderPng implements ContainerReader
{
    public final Context mContext;
    public final Uri mUri;

    public ContainerReaderPng (Context context, Uri uri)
    {
        mContext = context;
        mUri = uri;
    }

    @Override
    public Uri getUri ()
    {
        return mUri;
    }

    @Override
    public boolean isArchive() throws IOException
    {
        InputStream inStream = mContext.getContentResolver ().openInputStream (mUri);
        if (inStream == null)
        {
            // A provider that yields no stream is treated as not holding a container.
            return false;
        }
        DataInputStream stream = new DataInputStream (inStream);
        byte[] signatureBuffer = new byte[4];
        stream.skip (8); // skip 8 bytes of png header

        try
        {
            // Standard PNG chunks are stepped over by their length plus the CRC; the scan runs
            // until a container tag appears or the end of the stream throws EOFException.
            while (true)
            {
                int chunkDataSize = stream.readInt ();
                stream.read (signatureBuffer);

                if (Arrays.equals (signatureBuffer, ContainerHelper.b_SKMF) ||
                    Arrays.equals (signatureBuffer, ContainerHelper.b_SKRF))
                {
                    return true;
                }

                stream.skipBytes (chunkDataSize);
                stream.skipBytes (4); // skip crc
            }
        }
        catch (EOFException e)
        {
            // Reaching the end without seeing a container tag means a plain PNG.
            return false;
        }
        finally
        {
            stream.close ();
        }
    }

    @Override
    public void unpackArchive(ContainerInformation info) throws IOException
    {
        InputStream inStream = mContext.getContentResolver ().openInputStream (mUri);
        if (inStream == null)
        {
            // Unlike isArchive, a missing stream here is an IOException.
            throw new IOException ("input stream is null");
        }
        DataInputStream stream = new DataInputStream (inStream);
        try
        {
            byte[] signatureBuffer = new byte[4];
            byte[] dataBuffer = new byte[4096];

            stream.skipBytes (8); // skip 8 bytes of png header
            try
            {
                while (true)
                {
                    int chunkDataSize = stream.readInt ();
                    stream.read (signatureBuffer);

                    if (Arrays.equals (signatureBuffer, ContainerHelper.b_SKMF))
                    {

                        // The metadata chunk's data is copied whole into the metadata file; a
                        // later skMf chunk would overwrite it, since FileOutputStream truncates.
                        OutputStream metadataStream = new FileOutputStream (info.getMetadataFile ());
                        ContainerHelper.streamBinaryToFile (stream, metadataStream, chunkDataSize, dataBuffer);
                        metadataStream.close ();
                    }
                    else if (Arrays.equals (signatureBuffer, ContainerHelper.b_SKRF))
                    {
                        long uuidMostSig = stream.readLong ();
                        long uuidLeastSig = stream.readLong ();

                        UUID uuid = new UUID (uuidMostSig, uuidLeastSig);

                        OutputStream imageStream = new FileOutputStream (new File (info.getExternalStorageDirectory (), uuid.toString ()));
                        // The chunk length counts the 16 UUID bytes just read, so they are removed
                        // before the image data is copied.
                        chunkDataSize -= 16;
                        ContainerHelper.streamBinaryToFile (inStream, imageStream, chunkDataSize, dataBuffer);
                        imageStream.close ();
                    }
                    else
                    {
                        // Other chunks, including the image's own, are skipped by their data
                        // length.
                        stream.skipBytes (chunkDataSize);
                    }
                    // Every branch leaves the stream just before the CRC, which is consumed here
                    // without being checked.
                    stream.readInt (); // skip crc
                }
            }
            catch (java.io.EOFException e)
            {
                // end of chunks reached
            }
        }
        finally
        {
            stream.close ();
        }
    }
}
