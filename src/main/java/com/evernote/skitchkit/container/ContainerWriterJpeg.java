/*
 * Writes a JPEG container: the bitmap compressed to JPEG through a temporary file, then a metadata
 * chunk, one chunk per background resource, and a trailer that ContainerReaderJpeg reads
 * backwards. Each chunk is a 4-byte length, a 4-byte tag, the data and a CRC over tag and data,
 * and customSize adds up every chunk's full byte count for the trailer. The method closes
 * outputStream itself, so callers must not write to it afterwards.
 */
package com.evernote.skitchkit.container;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.skitchkit.models.SkitchDomDocument;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

public class ContainerWriterJpeg extends AbstractContainerWriter
{
    @SuppressLint (value = "LongLogTag")
    @Override
    public boolean createArchive (File rootDirectory, SkitchDomDocument document, Bitmap sourceBitmap, OutputStream outputStream) throws IOException
    {
        if (sourceBitmap == null)
        {
            // Without a bitmap nothing is written and the stream is left open.
            return false;
        }

        // Generate a UUID for the core image.
        String coreImageName = UUID.randomUUID ().toString ();

        // Create a core image file and then compress the bitmap into it
        File baseImageFile = new File (rootDirectory, coreImageName);
        FileOutputStream outs = new FileOutputStream (baseImageFile);
        // Quality 85 on the 0 to 100 scale of Bitmap.compress.
        sourceBitmap.compress (Bitmap.CompressFormat.JPEG, 85, outs);
        outs.close ();

        // Get metadata
        byte [] metaData = getBytesForDocument (document);

        int customSize = 0;

        FileInputStream inputStream = new FileInputStream (baseImageFile);
        byte [] streamBuffer = new byte [4096];
        byte [] intBuff = new byte [4];
        // available() on the freshly written temporary file is used as its full size for the copy.
        int coreImageSize = inputStream.available ();
        ContainerHelper.streamBinaryToFile (inputStream, outputStream, coreImageSize, streamBuffer);
        inputStream.close ();

        // ========================== Write metadata =============================
        ContainerHelper.writeInt4tobytes (metaData.length, intBuff, 0);
        // The metadata length field counts only the serialized bytes, not the tag or the CRC.
        ContainerHelper.streamSmallBytesToFile (outputStream, intBuff);

        byte[] sectionNameBytes = ContainerHelper.b_SKMF;
        ContainerHelper.streamSmallBytesToFile (outputStream, sectionNameBytes);

        int crc;

        ByteArrayInputStream byteStream = new ByteArrayInputStream (metaData);

        // thisChunkSize tracks the full written size: data plus 8 for length and tag, then 4 for
        // the CRC, so 100 metadata bytes take 112.
        int thisChunkSize = metaData.length + 8;

        thisChunkSize += 4;
        // The tag is passed as the leading array, so the CRC covers the tag followed by the data.
        crc = ContainerHelper.streamBinaryToFileComputeCRC (byteStream, outputStream, metaData.length, null, sectionNameBytes, streamBuffer);

        byteStream.close ();

        ContainerHelper.writeInt4tobytes (crc, intBuff, 0);
        ContainerHelper.streamSmallBytesToFile (outputStream, intBuff);

        customSize += thisChunkSize;

        // ==================== Write raw photo resources ============================
        for (String backgroundResourceFileName : getResourceFileNames (document))
        {
            UUID uuid;

            try
            {
                // Only names that parse as a UUID can be stored, because the chunk carries the
                // UUID as 16 bytes; any other name is logged and left out.
                uuid = UUID.fromString (backgroundResourceFileName);
            }
            catch (IllegalArgumentException iae)
            {
                Logger.v (iae.toString (), iae);
                continue;
            }
            File backgroundResourceFile = new File (rootDirectory, backgroundResourceFileName);


            // The length field counts the 16 UUID bytes plus the file data.
            thisChunkSize = (int)backgroundResourceFile.length () + 16;

            ContainerHelper.writeInt4tobytes (thisChunkSize, intBuff, 0);
            ContainerHelper.streamSmallBytesToFile (outputStream, intBuff);

            sectionNameBytes = ContainerHelper.b_SKRF;
            ContainerHelper.streamSmallBytesToFile (outputStream, sectionNameBytes);

            byte uuidByteArray[] = ContainerHelper.getBytesForSkrfUuid (backgroundResourceFile, uuid);

            ContainerHelper.streamSmallBytesToFile (outputStream, uuidByteArray);

            FileInputStream bsInputStream = new FileInputStream (backgroundResourceFile);
            // Adding 8 for length and tag and 4 for the CRC means a 500-byte file adds 528 to
            // customSize.
            thisChunkSize += 8;

            thisChunkSize += 4;
            // The CRC covers the tag, then the UUID bytes, then the file data, in the order they
            // were written.
            crc = ContainerHelper.streamBinaryToFileComputeCRC (bsInputStream, outputStream, (int)backgroundResourceFile.length (), uuidByteArray, sectionNameBytes, streamBuffer);


            bsInputStream.close ();

            ContainerHelper.writeInt4tobytes (crc, intBuff, 0);
            ContainerHelper.streamSmallBytesToFile (outputStream, intBuff);


            customSize += thisChunkSize;
        }

        // ==============Write repeated metadata size and magic=========================
        ContainerHelper.writeInt4tobytes (customSize, intBuff, 0);
        // Trailer: the total chunk bytes, then the 6-byte signature; with 100 bytes of metadata
        // and one 500-byte resource the total is 112 + 528 = 640.
        ContainerHelper.streamSmallBytesToFile (outputStream, intBuff);
        ContainerHelper.streamSmallBytesToFile (outputStream, ContainerHelper.b_SKITCH);

        outputStream.close ();

        // Delete the premerged file
        if (!baseImageFile.delete ())
        {
            // The archive is already fully written when a failed delete of the temporary image
            // makes this return false.
            return false;
        }

        return true;
    }
}
