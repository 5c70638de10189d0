package com.evernote.eninkcontrol.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.evernote.android.arch.log.compat.Logger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.util.Date;

/**
 * Static file and stream helpers. Every method works only on its arguments and keeps no state
 * between calls.
 */
public class FileHelper
{
	public static final String TAG = "FileHelper";

	/**
	 * Method to completely clean a directory.
	 * 
	 * @param path
	 * @param remove
	 */
	public static void clearDirectory(File path, boolean remove)
	{
		// A plain file or a missing path is left untouched; only directories are emptied.
		if (!path.isDirectory()) {
			return;
		} // if
		
		String[] files = path.list();
		for (int i = 0; i < files.length; i++) {
			File file = new File(path, files[i]);
			// Subdirectories are emptied first because File.delete removes a directory only when
			// it is empty.
			if (file.isDirectory()) {
				clearDirectory(file, true);
			} // if directory
			file.delete();
		} // for
		
		// With remove false the directory itself stays, so it can be reused empty.
		if (remove) {
			path.delete();
		} // removing the main directory
	}

	public static int copyFile(File origFile, File destFile, byte[] buffer) throws IOException
	{
		// Passing -1 to safeCopy copies the whole file, however large.
		FileInputStream in = new FileInputStream(origFile);
		try {
			FileOutputStream out = new FileOutputStream(destFile);
			try {
				return safeCopy(in, out, -1, buffer);
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	public static boolean copyUriDataToFile(Context context, Uri imgUri, File destFile)
	{
		// Null arguments give false instead of an exception, the same as the other failure paths.
		if (context == null || imgUri == null || destFile == null)
			return false;

		InputStream in;
		try
		{
			in = context.getContentResolver().openInputStream(imgUri);
		}
		catch (FileNotFoundException e)
		{
			Logger.v("-------------- copyUriDataToFile() FileNotFoundException(uri)");
			return false;
		}

		int len;
		byte[] buf = new byte[2048];

		BufferedOutputStream out;
		try
		{
			out = new BufferedOutputStream(new FileOutputStream(destFile), 8192);
		}
		catch (FileNotFoundException e)
		{
			Logger.v("-------------- copyUriDataToFile() FileNotFoundException(MARKUP_FILE_IN_NAME)");
			return false;
		}

		out = new BufferedOutputStream(out,2048);
		
		
		try {
			// Copies until read returns -1. A zero-length read is not end of stream, so the loop
			// simply reads again.
			while ((len = in.read(buf, 0, 2048)) >= 0)
			{
				if (len > 0)
					out.write(buf, 0, len);
			} // while

			in.close();
			out.close();
			
		}
		catch (IOException e)
		{
			Logger.v("-------------- copyUriDataToFile() IOException");
			return false;
		}
		
		// True only after both streams closed without an IOException.
		return true;
	}

	/**
	 * Returns null when the file cannot be created. If the file already exists, createNewFile
	 * returns false and the existing file is returned as it is.
	 */
	public static File createNewTempFile(Context context, String filename) {
		String tempPath = getTempPath(context);
		File f = new File(tempPath, filename);
		try {
			f.createNewFile();
		} catch (IOException e) {
			Logger.v("Failed to create temp file", e);
			return null;
		}
		return f;
	}

	public static String getAbsolutePath(File path, String name)
	{
		return path.getAbsolutePath() + File.separatorChar + name;
	}

	public static String getENInkControlDataPath(Context context)
	{
		String appPath;
		// External storage is used only while it is mounted; otherwise the app's private files
		// directory holds the data.
		String storageStatus = Environment.getExternalStorageState();
		if (storageStatus.equals(Environment.MEDIA_MOUNTED))
		{
			File file;
			file = Environment.getExternalStorageDirectory();

			if (file != null) {
				appPath = file.getPath();
			} else {
				appPath = "";
			}
		}
		else
		{
			File file = context.getFilesDir();
			if (file != null) {
				appPath = file.getPath();
				
			}
			else {
				appPath = "";
			}
		}

		// The directory is created on each call if it is absent. A failing mkdirs is not reported,
		// so the returned path may not exist.
		String dataPath = appPath + "/ENInkControl";
		File dataFile = new File(dataPath);
		if (!dataFile.isDirectory()) {
			dataFile.mkdirs();
		}

		return dataPath;
	}

	public static String getFileNameFromURI(Activity ac, Uri uri)
	{
		String filePath = "";
		try
		{
			if (uri.toString().startsWith("file://"))
				return uri.getLastPathSegment();
				
			String[] projection = {MediaStore.Images.Media.DATA};
			Cursor cursor = ac.managedQuery(uri, projection, null, null, null);
			if (cursor == null)
				return null;
			int column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			// Only the first row is read. An empty cursor or a null column throws, and the catch
			// turns that into null.
			cursor.moveToFirst();
			filePath = cursor.getString(column_index);
			// Keeps the text after the last slash, e.g. "/sdcard/a/b.png" gives "b.png". Without a
			// slash, lastIndexOf is -1 and the whole string is kept.
			int i = filePath.lastIndexOf('/');
			filePath = filePath.substring(i+1);
		}
		catch (Throwable t)
		{
			filePath = null;
		}
		
		return filePath;
	}

	public static File[] getFilesWithPrefix(File fileSource, final String prefix)
	{
		// listFiles returns null when fileSource is not a listable directory.
		return fileSource.listFiles(
				new FilenameFilter()
				{
					public boolean accept(File file, String name)
					{
						return name.startsWith(prefix);
					}
				});
	}

	public static String getTempPath(Context context)
	{
		// Temp sits under the data path, so it follows the same external or internal choice.
		String dataPath = getENInkControlDataPath(context) + "/Temp";
		File dataFile = new File(dataPath);
		if (!dataFile.isDirectory()) {
			dataFile.mkdirs();
		}
		return dataPath;
	}

	public static StringBuilder readFromAssets(Context context, String assetName) throws IOException {
		return readFromReader(new InputStreamReader(context.getAssets().open(assetName)), assetName, 0);
	}

	public static StringBuilder readFromFile(Uri fileUri, ContentResolver cr) throws IOException
	{
		return readFromReader(new InputStreamReader(cr.openInputStream(fileUri)), fileUri.toString(), 0);
	}

	public static StringBuilder readFromFile(File file) throws IOException
	{
		// The byte length only presizes the builder. The character count can differ, and the
		// builder grows as needed.
		return readFromReader(new FileReader(file), file.toString(), (int) file.length());
	}

	public static StringBuilder readFromFile(String fileName) throws IOException
	{
		return readFromFile(new File(fileName));
	}

	public static StringBuilder readFromRawResourceFile(Context context, int resourceId) throws IOException {
		return readFromReader(new InputStreamReader(context.getResources().openRawResource(resourceId)), context.getResources().getResourceName(resourceId), 0);
	}

	public static StringBuilder readFromReader(Reader reader) throws IOException {
		return readFromReader(reader, null, 0);
	}

	public static StringBuilder readFromReader(Reader reader, String debugLabel, int expectedLength) throws IOException
	{
		try {
			StringBuilder chars;

			// Zero or a negative value means the length is unknown, so the default capacity is
			// used.
			if (expectedLength > 0) {
				chars = new StringBuilder(expectedLength);
			} else {
				chars = new StringBuilder();
			}

			char[] buf = new char[4096];
			int num;
			while ((num = reader.read(buf)) >= 0)
			{
				chars.append(buf, 0, num);
			}

			if (debugLabel == null)
				Logger.v("Reading length " + chars.length());
			else
				Logger.v("Read " + debugLabel + " of length " + chars.length());
			
			return chars;
		} finally {
			reader.close();
		}
	}

	/**
	 * Convenience function to read from a RandomAcessFile method {@link RandomAccessFile#read(byte[], int, int)} with multiple reads if
	 * necessary to read the desired number of bytes.
	 * <p>
	 * @param in random access file to read from
	 * @param buffer byte buffer to copy to
	 * @param offset offset into buffer
	 * @param length length of bytes to copy
	 * @return number of bytes actually read. This might differ from desired number if the end of source stream is reached.
	 * @throws IOException
	 * @see #safeRead(InputStream, byte[], int, int)
	 */
	public static int safeRead(RandomAccessFile in, byte[] buffer, int offset, int length) throws IOException
	{
		int num;
		int numTot = 0;
		while (numTot < length)
		{
			// Each read is capped both by the bytes still wanted and by the room left after
			// offset. Short reads are repeated from the advanced offset.
			num = in.read(buffer, offset, Math.min(length - numTot, buffer.length - offset));
			if (num < 0)
				return numTot;

			if (num == 0)
				continue;

			numTot += num;
			offset += num;
		}

		return numTot;
	}

	/**
	 * Convenience function to read from a InputStream method {@link InputStream#read(byte[], int, int)} with multiple reads if
	 * necessary to read the desired number of bytes.
	 * <p>
	 * @param in input stream to copy from
	 * @param buffer byte buffer to copy to
	 * @param offset offset into buffer
	 * @param length length of bytes to copy
	 * @return number of bytes actually read. This might differ from desired number if the end of source stream is reached.
	 * @throws IOException
	 * @see #safeRead(RandomAccessFile, byte[], int, int)
	 */
	public static int safeRead(InputStream in, byte[] buffer, int offset, int length) throws IOException
	{
		int num;
		int numTot = 0;
		while (numTot < length)
		{
			// Same rules as the RandomAccessFile variant: short reads repeat, and end of stream
			// returns the partial total.
			num = in.read(buffer, offset, Math.min(length - numTot, buffer.length - offset));
			if (num < 0)
				return numTot;

			if (num == 0)
				continue;

			numTot += num;
			offset += num;
		}

		return numTot;
	}

	/**
	 * Copies given number of bytes from an input stream into an output stream. Consecutive reads (and corresponding writes) are done if
	 * necessary to accomplish the task.
	 * <p>
	 * @param source
	 * @param target
	 * @param numBytes when numBytes is negative the entire stream will be copied. Otherwise exactly numBytes bytes will be copied if
	 *          possible
	 * @param buffer the buffer used to send data chunks; its size is the preferred chunk size
	 * @return the number of bytes copied
	 * @throws IOException
	 * @see #safeCopy(RandomAccessFile, OutputStream, int, byte[])
	 */
	public static int safeCopy(InputStream source, OutputStream target, int numBytes, final byte[] buffer) throws IOException
	{
		int num;
		int numTot = 0;
		// A negative numBytes copies until end of stream. Otherwise no read asks for more than the
		// bytes still wanted, so nothing past numBytes is taken from source.
		while (numBytes < 0 || numTot < numBytes)
		{
			num = source.read(buffer, 0, numBytes < 0 ? buffer.length : Math.min(numBytes - numTot, buffer.length));
			if (num < 0)
				return numTot;

			if (num == 0)
				continue;

			target.write(buffer, 0, num);
			numTot += num;
		}

		return numTot;
	}

	/**
	 * Skip the given number of bytes from the stream.
	 * <p>
	 * @param stream
	 * @param numSkip
	 * @param buffer buffer to use for reads
	 * @return true if the skipping was performed successfully, false if stream ended before given number of bytes could be skipped
	 * @throws IOException on any I/O error
	 */
	public static boolean skipBytes(InputStream stream, int numSkip, byte[] buffer) throws IOException {
		int numRead;
		while (numSkip > 0) {
			// Skipping works by reading into the buffer, so end of stream shows up as -1 and gives
			// false.
			numRead = stream.read(buffer, 0, Math.min(numSkip, buffer.length));
			if (numRead < 0)
				return false;
			numSkip -= numRead;
		}

		return true;
	}

	/**
	 * Touches a file so that it gets saved with the current time.
	 * <p>
	 * @param file
	 */
	public static void touchFile(File file)
	{
		try
		{
			// Truncated to whole seconds, e.g. 1234567 ms becomes 1234000.
			long time = (new Date().getTime() / 1000) * 1000; // milliseconds of seconds
			
			if (!file.setLastModified(time))
			{
				// didn't work.. let's try the other way around
				Logger.v("============= touchFile(): file.setLastModified(time) failed");
				// Fallback: growing the file by one byte and shrinking it back changes its
				// modification time, while content and length end up unchanged.
				RandomAccessFile raFile = new RandomAccessFile(file, "rw");
				long length = raFile.length();
				raFile.setLength(length+1);
				raFile.setLength(length);
				raFile.close();
				
			}	
		} 
		catch (Exception e)
		{
		}
		
	}
	
	

	/**
	 * Copies all of the data from a random access file to an output stream.
	 * 
	 * <p>This is exactly like {@link #safeCopy(InputStream, OutputStream, int, byte[])} but it treats reads on a random access file. </p>
	 * 
	 * <p>Copy random access file content and write it into given output stream. Consecutive reads (and corresponding writes) are done
	 * if necessary to read accomplish the task.</p>
	 * <p/>
	 * 
	 * @param source the random access file.
	 * @param target the target output stream.
	 * @param numBytes the number of bytes to copy or a negative value for copying until end of file.
	 * @param buffer the buffer used for data chunks; its size is the preferred chunk size.
	 * 
	 * @return The numbers of bytes copied or less if the end of the file is reached.
	 * @throws IOException on an I/O error.
	 * 
	 * @see #safeCopy(InputStream, OutputStream, int, byte[])
	 */
	public static int safeCopy(RandomAccessFile source, OutputStream target, int numBytes, final byte[] buffer) throws IOException {

		int num;
		int numTot = 0;
		while (numBytes < 0 || numTot < numBytes)
		{
			// Same rule as the InputStream version: a negative numBytes reads whole buffers until
			// end of file.
			num = source.read(buffer, 0, numBytes < 0 ? buffer.length : Math.min(numBytes - numTot, buffer.length));
			if (num < 0) {
				return numTot;
			}

			if (num == 0) {
				continue;
			}

			target.write(buffer, 0, num);
			numTot += num;
		}

		return numTot;
	}

}
