package com.evernote.eninkcontrol.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Static GZIP helpers between byte arrays and streams.
 */
public class GZipHelper 
{
	public static final String TAG = "GZipHelper";
	public static final int DEFAULT_BUFFER_SIZE = 4096;

	/**
	 * Compress a byte array using GZIP encoding.
	 *
	 * @param byteArray byte array to compress
	 * @param offset    the offset in array to start compressing
	 * @param len       the number of bytes to compress
	 */
	public static byte[] compress(byte[] byteArray, int offset, int len) throws IOException
	{
		// Closing the gzip stream writes its trailer, so the bytes are taken only afterwards.
		ByteArrayOutputStream baos = new ByteArrayOutputStream(10000);
		
		GZIPOutputStream oStream = new GZIPOutputStream(baos, 8192);
		oStream.write(byteArray, offset, len);
		oStream.close();
		return baos.toByteArray();
	}

	/**
	 * Convenience decompress method that reads from given input stream and writes to given output stream.
	 *
	 * @param in     the input stream
	 * @param out    the output stream
	 * @param buffer the buffer to copy with, or null to use a default sized one
	 */
	public static void decompress(InputStream in, OutputStream out, byte[] buffer) throws IOException {
		if (buffer == null) {
			buffer = new byte[DEFAULT_BUFFER_SIZE];
		}
		// Reads until the gzip data ends. Neither in nor out is closed here.
		GZIPInputStream src = new GZIPInputStream(in, 8192);

		FileHelper.safeCopy(src, out, -1, buffer);
	}

	/**
	 * Convenience decompress method that uses the given bytes as input and writes decompressed data to given output stream.
	 *
	 * @param buffer the buffer to copy with, or null to use a default sized one
	 */
	public static void decompress(byte[] bytes, OutputStream out, byte[] buffer) throws IOException
	{
		decompress(new ByteArrayInputStream(bytes), out, buffer);
	}

	/**
	 * Decompress a byte array in GZIP encoding.
	 *
	 * @param byteArray byte array to generate from
	 */
	public static byte[] decompress(byte[] byteArray) throws IOException
	{
		// A null buffer makes decompress use a default of DEFAULT_BUFFER_SIZE bytes.
		ByteArrayOutputStream out = new ByteArrayOutputStream(16384);

		decompress(byteArray, out, null);
		return out.toByteArray();
	}

	/**
	 * Compress a byte Array and stream compressed content directly to given output stream.
	 *
	 * @param byteArray  the source data chunk
	 * @param offset     offset in given array to start with
	 * @param len        length of bytes to compress
	 * @param out        the stream to write to
	 */
	public static void compress(byte[] byteArray, int offset, int len, OutputStream out) throws IOException
	{
		// finish writes the trailer without closing out, so the caller still owns out and may
		// write more or close it.
		GZIPOutputStream os = new GZIPOutputStream(out, 8192);
		os.write(byteArray, offset, len);
		os.finish();
		os.flush();
	}

	public static void compress(InputStream source, OutputStream out, byte[] buffer) throws IOException {
		if (buffer == null) {
			buffer = new byte[DEFAULT_BUFFER_SIZE];
		}
		// finish instead of close: the gzip data is complete but out stays open for the caller.
		GZIPOutputStream dest = new GZIPOutputStream(out, 8192);

		FileHelper.safeCopy(source, dest, -1, buffer);
		dest.finish();
		dest.flush();
	}
}
