package com.evernote.skitchkit.container;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.utils.FileHelper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.UUID;

/**
 * Copies a PNG of the preview bitmap to the output chunk by chunk. Just before IEND it adds one
 * SKMF chunk with the document and one SKRF chunk per resource. The scratch buffers and the end
 * flag are instance fields, so one instance writes one archive at a time.
 */
public class ContainerWriterPng extends AbstractContainerWriter implements ContainerWriter {

	public boolean theEnd = false;

	public byte[] largeBuffer = new byte[4096];

	public byte[] four = new byte[4];
	// idHold is holding the ID of the current chunk (not only IDs in their strict meaning)
	public byte[] idHold = new byte[4];
	public byte[] eight = new byte[8];

	@SuppressLint("LongLogTag")
	@Override
	public boolean createArchive(File inputFolder, SkitchDomDocument document, Bitmap previewBitmap, OutputStream outputStream)
	    throws IOException {

		// Without a preview there is nothing to carry the chunks, so no file is created and false
		// is returned.
		if (previewBitmap == null) return false;

		final File tempFile = new File(inputFolder, UUID.randomUUID().toString());
		// write the preview bitmap to a temporary file
		writeBitmapToFile(previewBitmap, tempFile);

		final FileInputStream bitmapFileStream = new FileInputStream(tempFile);
		// The 8-byte PNG signature is copied unchanged ahead of the first chunk.
		ContainerHelper.streamBinaryToFile(bitmapFileStream, outputStream, 8, eight); // PNG header

		theEnd = false;
		// chunks start here (the beginning chunk is IHDR)
		while (!theEnd) {

			if (!FileHelper.safeRead(bitmapFileStream, four, 0, 4)) { // four-byte chunk length
				throw new IOException("file is corrupted - Length of a chunk could not be read");
			}
			final int chunkLength = ContainerHelper.readInt4fromBytes(four, 0);

			if (!FileHelper.safeRead(bitmapFileStream, idHold, 0, 4)) { // four-byte chunk id
				throw new IOException("file is corrupted - ID of a chunk could not be read");
			}
			// The extra chunks are written before the IEND chunk is copied below, so IEND stays
			// the last chunk of the file.
			if (Arrays.equals(idHold, ContainerHelper.b_IEND)) {

				// write document here, before the IEND chunk
				byte[] docBytes = getBytesForDocument(document);
				// first four bytes contain chunk data length
				ContainerHelper.writeInt4tobytes(docBytes.length, four, 0);
				ContainerHelper.streamSmallBytesToFile(outputStream, four);
				// then we write the chunk ID
				final byte[] skmf = ContainerHelper.b_SKMF;
				ContainerHelper.streamSmallBytesToFile(outputStream, skmf);
				// compute CRC
				final ByteArrayInputStream bufferedDoc = new ByteArrayInputStream(docBytes);
				// As in PNG, the CRC covers the chunk ID and data but not the length field.
				final int crcSum = ContainerHelper.streamBinaryToFileComputeCRC(bufferedDoc, outputStream,
				    docBytes.length, null, skmf, largeBuffer);

				bufferedDoc.close();

				// now we write the CRC
				ContainerHelper.writeInt4tobytes(crcSum, four, 0);
				ContainerHelper.streamSmallBytesToFile(outputStream, four);

				// write resources (with CRCs)
				// CRCs for resources also incorporate the SK resource UUID's
				for (String imageFileName : getResourceFileNames(document)) {

					// skip invalid file names
					UUID uUID;
					try {
						// Resource names that do not parse as UUIDs are logged and skipped, so no
						// chunk is written for them.
						uUID = UUID.fromString(imageFileName);
					} catch (IllegalArgumentException e) {
						Logger.v(e.toString(), e);
						continue;
					}

					// The chunk length counts 16 UUID bytes plus the file data, e.g. a 1000-byte
					// file gives 1016.
					File file = new File(inputFolder, imageFileName);
					// UUID + pixel data
					final int resLength = (int) file.length() + 16;

					// write length of skrf chunk
					ContainerHelper.writeInt4tobytes(resLength, four, 0);
					ContainerHelper.streamSmallBytesToFile(outputStream, four);
					// Write chunk id skrf to the stream
					final byte[] skrf = ContainerHelper.b_SKRF;
					ContainerHelper.streamSmallBytesToFile(outputStream, skrf);
					// The UUID bytes go straight after the chunk ID. They are also passed in as
					// the CRC prefix, so the CRC covers ID, UUID and data.
					final byte[] ext = ContainerHelper.getBytesForSkrfUuid(file, uUID);
					ContainerHelper.streamSmallBytesToFile(outputStream, ext);

					FileInputStream img = new FileInputStream(file);
					// Compute the CRC here, for skrf id and data, preceded by uuid bytes
					int crc = ContainerHelper.streamBinaryToFileComputeCRC(img, outputStream, resLength - 16,
					    ext, skrf, largeBuffer);
					img.close();

					ContainerHelper.writeInt4tobytes(crc, four, 0);
					ContainerHelper.streamSmallBytesToFile(outputStream, four);

				}

				// The loop ends only after the IEND chunk below has been copied.
				theEnd = true;
			}

			// write the block to the output stream minus the CRC
			ContainerHelper.writeInt4tobytes(chunkLength, four, 0);
			ContainerHelper.streamSmallBytesToFile(outputStream, four);
			ContainerHelper.streamSmallBytesToFile(outputStream, idHold);
			ContainerHelper.streamBinaryToFile(bitmapFileStream, outputStream, chunkLength, largeBuffer);
			ContainerHelper.streamBinaryToFile(bitmapFileStream, outputStream, 4, four); // crc
		}

		bitmapFileStream.close();
		// The caller's stream is closed here.
		outputStream.close();

		// A leftover temp file yields false even though the archive was fully written.
		if (!tempFile.delete()) {
			return false;
		}

		return true;
	}

	/**
	 * PNG is lossless, so the quality argument of 100 has no effect.
	 */
	public final void writeBitmapToFile(Bitmap previewBitmap, File previewFile) throws IOException {
		FileOutputStream out = new FileOutputStream(previewFile);
		previewBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

}
