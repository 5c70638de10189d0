/*
 * Reads a JPEG container: the image bytes are followed by chunks of length, tag, data and CRC,
 * then a 10-byte trailer holding the total chunk size and the skitch tag. getStartOfCustomData
 * reads that trailer to find where the chunks begin, and isArchive and unpackArchive each reopen
 * the URI, skip to that offset and walk the chunks in order. Every call opens its own stream, so
 * no stream is shared between calls.
 */
package com.evernote.skitchkit.container;

import android.content.Context;
import android.net.Uri;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

public class ContainerReaderJpeg implements ContainerReader
{
    /**
     * Trailer size: the 4-byte total chunk length plus the 6-byte b_SKITCH signature.
     */
    public static final int CUSTOM_BYTES_LENGTH = 4 + 6;
    public static final int SIGNATURE_LENGTH = 6;
    public static final int INTEGER_LENGTH = 4;
    /**
     * Bytes taken by the two UUID longs at the start of each skRf chunk's data.
     */
    public static final int TWO_LONGS_LENGTH = 16;

    public final Context mContext;
    public final Uri mUri;

    public ContainerReaderJpeg (Context context, Uri uri)
    {
        mContext = context;
        mUri = uri;
    }

    /**
     * Finds the offset of the first chunk from the trailer, throwing NotAnArchiveException when
     * the last 6 bytes are not b_SKITCH. Example: 1000 image bytes, one 112-byte chunk and the
     * trailer make 1122 bytes, so a trailer total of 112 gives 1122 - 112 - 10 = 1000.
     */
    public final int getStartOfCustomData () throws IOException, NotAnArchiveException
    {
        int startOfCustomData;
        int dataLength;

        InputStream inputStream = mContext.getContentResolver ().openInputStream (mUri);
        if (inputStream == null)
        {
            throw new IOException ("input stream is null");
        }

        byte[] buffer = new byte[SIGNATURE_LENGTH];

        // available() on the newly opened stream is taken as the whole file length, and it is used
        // again to skip to the trailer.
        int fileLength = inputStream.available ();

        DataInputStream dataInputStream = new DataInputStream (inputStream);
        dataInputStream.skipBytes (inputStream.available () - CUSTOM_BYTES_LENGTH);

        dataLength = dataInputStream.readInt ();

        dataInputStream.read (buffer, 0, SIGNATURE_LENGTH);

        if (!Arrays.equals (buffer, ContainerHelper.b_SKITCH))
        {
            throw new NotAnArchiveException();
        }

        inputStream.close();

        startOfCustomData = fileLength - dataLength - CUSTOM_BYTES_LENGTH;
        return startOfCustomData;
    }

    @Override
    public Uri getUri ()
    {
        return mUri;
    }

    @Override
    public boolean isArchive() throws IOException
    {
        // Holds the 4-byte tag of each chunk.
        byte[] signatureBuffer = new byte[INTEGER_LENGTH];

        int startOfCustomData;
        try
        {
            startOfCustomData = getStartOfCustomData ();
        }
        catch (NotAnArchiveException e)
        {
            // A file without the trailer is reported as false rather than as an exception.
            return false;
        }

        InputStream inputStream = mContext.getContentResolver ().openInputStream (mUri);

        DataInputStream dataInputStream = new DataInputStream (inputStream);

        try
        {
            dataInputStream.skipBytes (startOfCustomData);

            // Walks the chunks from the start and stops at the first metadata or resource tag; any
            // other chunk is skipped by its data length plus the 4 CRC bytes.
            while (true)
            {
                int chunkDataSize = dataInputStream.readInt ();
                dataInputStream.read (signatureBuffer);

                if (Arrays.equals (signatureBuffer, ContainerHelper.b_SKMF) ||
                    Arrays.equals (signatureBuffer, ContainerHelper.b_SKRF))
                {
                    return true;
                }

                dataInputStream.skipBytes (chunkDataSize);
                dataInputStream.skipBytes (4); // skip crc
            }
        }
        finally
        {
            dataInputStream.close ();
        }
    }

    @Override
    public void unpackArchive(ContainerInformation info) throws IOException
    {
        byte[] signatureBuffer = new byte[INTEGER_LENGTH];
        byte[] dataBuffer = new byte[4096];

        int startOfCustomData;
        try
        {
            startOfCustomData = getStartOfCustomData ();
        }
        catch (NotAnArchiveException e)
        {
            // A file without the trailer is left alone: nothing is written and no error is raised.
            return;
        }

        InputStream inputStream = mContext.getContentResolver ().openInputStream (mUri);

        DataInputStream dataInputStream = new DataInputStream (inputStream);

        try
        {
            boolean done = false;
            dataInputStream.skipBytes (startOfCustomData);
            // The loop ends at the first tag that is neither skMf nor skRf; after the last chunk,
            // the trailer's 4-byte total is read as a size and the first 4 bytes of skitch as a
            // tag, which ends it.
            while (!done)
            {
                int chunkDataSize = dataInputStream.readInt ();
                dataInputStream.read (signatureBuffer);

                if (Arrays.equals (signatureBuffer, ContainerHelper.b_SKMF))
                {
                    // The metadata chunk's length counts only its data, so all of it goes to the
                    // metadata file.
                    OutputStream metadataStream = new FileOutputStream (info.getMetadataFile ());
                    ContainerHelper.streamBinaryToFile (dataInputStream, metadataStream, chunkDataSize, dataBuffer);
                    metadataStream.close();

                    // Reads past the chunk's CRC without checking it.
                    dataInputStream.readInt ();
                }
                else if (Arrays.equals (signatureBuffer, ContainerHelper.b_SKRF))
                {
                    long uuidMostSig = dataInputStream.readLong ();
                    long uuidLeastSig = dataInputStream.readLong ();

                    UUID uuid = new UUID (uuidMostSig, uuidLeastSig);

                    // Each resource becomes a file named by its UUID string inside the external
                    // storage directory.
                    OutputStream imageStream = new FileOutputStream (new File (info.getExternalStorageDirectory (), uuid.toString ()));
                    // The chunk length includes the 16 UUID bytes already read, so they are
                    // subtracted before the image data is copied.
                    chunkDataSize -= TWO_LONGS_LENGTH;
                    ContainerHelper.streamBinaryToFile (dataInputStream, imageStream, chunkDataSize, dataBuffer);
                    imageStream.close ();

                    dataInputStream.readInt ();
                }
                else
                {
                    done = true;
                }
            }
        }
        finally
        {
            dataInputStream.close ();
        }
    }
}
