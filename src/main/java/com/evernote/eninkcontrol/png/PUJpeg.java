package com.evernote.eninkcontrol.png;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.eninkcontrol.store.PageFilesHelper;
import com.evernote.eninkcontrol.util.BytesHelper;
import com.evernote.eninkcontrol.util.FileHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.Map;
import java.util.UUID;

/**
 * Appends page data after the JPEG's own bytes. Each chunk is a 4-byte big-endian length, a 4-byte
 * name and the data, with no CRC. A 10-byte end part follows the chunks.
 */
public class PUJpeg {

	public static String TAG = "PUPng";

	public static final byte[] PAGE_META_CHUNK_NAME = BytesHelper.toBytes("peNp");
	public static final byte[] PAGE_RESOURCE_CHUNK_NAME = BytesHelper.toBytes("peNr");
	public static final byte[] END_FILE_SUFFIX = BytesHelper.toBytes("ENXT");

	public static void createPageResDataFile(File unusedFile, File jpegFileSrc, byte[] pageMeta,
											 Map<UUID, File> resFileSrcByUUID, File jpegFileDest) throws Exception {
		byte[] buf = new byte[4096];

		FileInputStream inbase = new FileInputStream(jpegFileSrc);
		FileOutputStream outno = new FileOutputStream(jpegFileDest);

		FileHelper.safeCopy(inbase, outno, -1, buf);
		inbase.close();

		/// add page_meta - write out chunk descriptor and meta data
		int metaLen = pageMeta.length;
		BytesHelper.writeBigEndianInt(metaLen, buf, 0);
		outno.write(buf, 0, 4);
		outno.write(PAGE_META_CHUNK_NAME);
		outno.write(pageMeta);
		// The extra 8 bytes are the length field and the chunk name.
		int totalWrittenToMeta = metaLen + 8;

		/// add page_resource chunks
		int totalWrittenToResources = 0;

		// Resource chunks are written in the map's key iteration order.
		for (UUID uuid : resFileSrcByUUID.keySet()) {
			File resFile = resFileSrcByUUID.get(uuid);

			inbase = new FileInputStream(resFile);

			int resChunkLen = 16 + (int)resFile.length(); // resource data len plus 16 bytes for UUID
			BytesHelper.writeBigEndianInt(resChunkLen, buf, 0);          // store resource len + 16 bytes of UUID
			outno.write(buf, 0, 4);                      // write chunk descr length
			outno.write(PAGE_RESOURCE_CHUNK_NAME);       // write chunk descr page_resource 4 chars

			BytesHelper.writeBigEndianLong(uuid.getMostSignificantBits(), buf, 0);   // write UUID into buffer
			BytesHelper.writeBigEndianLong(uuid.getLeastSignificantBits(), buf, 8);  // write UUID into buffer
			outno.write(buf, 0, 16);        // write buffer to output

			FileHelper.safeCopy(inbase, outno, -1, buf);

			// The chunk's length field already counts the UUID, so only the 8-byte descriptor is
			// added here.
			totalWrittenToResources += (resChunkLen + 8);

			inbase.close();
		}

		/// write out the end part: total appended length, two zero bytes and the suffix
		int endPartLen = (totalWrittenToMeta + totalWrittenToResources + 10);
		// The total counts the chunks and the 10-byte end part itself, not the source file. Example: a
		// 1000-byte source, 50 bytes of meta (58 written) and one 200-byte resource (224 written)
		// give 58 + 224 + 10 = 292.
		BytesHelper.writeBigEndianInt(endPartLen, buf, 0);
		buf[4] = 0;
		buf[5] = 0;
		outno.write(buf, 0, 6);
		outno.write(END_FILE_SUFFIX);

		outno.close();

	}

	/**
	 * Reads the end part from the last 10 bytes: the length sits at offset 0 and the ENXT suffix
	 * at offset 6. Returns true only if a meta chunk was written out.
	 */
	public static boolean expandPageResource(File fileSrc, File pageObjDir, String pageTag) throws Exception {
		byte[] buf = new byte[4096];
		RandomAccessFile ins = new RandomAccessFile(fileSrc, "r");
		FileOutputStream outs1 = null;

		long jfLen = ins.length();
		if (jfLen < 20) {
			return false;
		}
		ins.seek(jfLen - 10);
		FileHelper.safeRead(ins, buf, 0, 10);
		if (!BytesHelper.isEqualSubarrays(buf, 6, END_FILE_SUFFIX, 0, 4)) {
			Logger.v("============= expandPageResource(): JPEG suffix label not equal ENXT");
			return false;
		}

		int endLen = BytesHelper.readBigEndianInt(buf, 0);
		ins.seek(jfLen - endLen);
		int iterLen = endLen - 10;
		boolean rv = false;
		File f;
		// Each chunk must have room for its 8-byte descriptor, and its length may not exceed what
		// remains; otherwise the method returns false.
		while (iterLen > 8) {
			FileHelper.safeRead(ins, buf, 0, 8);
			int chunkLen = BytesHelper.readBigEndianInt(buf, 0);
			iterLen -= 8;
			if ((chunkLen < 0) || (chunkLen > iterLen)) {
				Logger.v("============= expandPageResource(): incorrect chunk data length ");
				return false;
			}
			// now check which chunk we have
			if (BytesHelper.isEqualSubarrays(buf, 4, PAGE_META_CHUNK_NAME, 0, 4)) {
				f = PageFilesHelper.getPageMetaFile(pageObjDir, pageTag);
				outs1 = new FileOutputStream(f);
				FileHelper.safeCopy(ins, outs1, chunkLen, buf);

				outs1.close();
				rv = true;
				outs1 = null;
			} else if (BytesHelper.isEqualSubarrays(buf, 4, PAGE_RESOURCE_CHUNK_NAME, 0, 4)) {
				// A resource chunk must hold its 16-byte UUID plus at least one byte of data.
				if (chunkLen <= 16) {
					Logger.v("============= expandPageResource(): incorrect chunk data length for resource chunk");
					return false;
				}
				FileHelper.safeRead(ins, buf, 0, 16);
				// The UUID is read as two big-endian longs, most significant first, matching how
				// the writer stores it.
				long lo = BytesHelper.readBigEndianLong(buf, 0);
				long li = BytesHelper.readBigEndianLong(buf, 8);
				UUID uuid = new UUID(lo, li);
				Logger.v("============= expandPageResource(): RESOURCE UUID=" + uuid.toString());
				f = PageFilesHelper.getPageResFile(pageObjDir, pageTag, uuid.toString());
				outs1 = new FileOutputStream(f);
				FileHelper.safeCopy(ins, outs1, chunkLen - 16, buf);

				outs1.close();
				outs1 = null;
			}
			iterLen -= chunkLen;
		}

		ins.close();
		return rv;
	}
}
