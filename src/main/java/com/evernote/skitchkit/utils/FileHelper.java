package com.evernote.skitchkit.utils;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.evernote.android.arch.log.compat.Logger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 *         Provides wrappers for some file handling utilities used by Skitch
 */
@Deprecated
public class FileHelper {

    public static final String TAG = "FileHelper";

    /**
     * Delete a directory's contents.
     *
     * @param d directory to be cleared
     */
    public static void clearDirectory(final File d) {
        // Only the contents are deleted; d itself stays. Subdirectories are emptied first because
        // File.delete fails on a directory that still holds entries. A d that isn't a directory is
        // left alone.
        if (d.isDirectory()) {
            String[] children = d.list();
            for (int i=0; i<children.length; i++) {
                File curChild = new File(d, children[i]);
                if (curChild.isDirectory()) {
                    clearDirectory(curChild);
                }
                curChild.delete();
            }
        }
    }

    /**
     * Copies the input stream into the output stream and closes both on success.
     **/
    public static boolean copyStreams(InputStream input, OutputStream output) {
        byte[] chunk = new byte[2048];
        // Reads and writes go in 2048-byte chunks. Closing the buffered wrapper flushes it and
        // also closes output.
        OutputStream out = new BufferedOutputStream(output, 2048);
        try {
            int n = 0;
            while ((n = input.read(chunk, 0, 2048)) != -1) {
                out.write(chunk, 0, n);
            }
            // Both streams are closed only when the whole copy succeeds. On IOException false is
            // returned and neither stream is closed here.
            input.close();
            out.close();
        } catch (IOException ioe) {
            Logger.v("-------------- copyUriDataToFile() IOException");
            return false;
        }

        return true;
    }

    /**
     * Copies the content behind uri into markUpFile. Returns false without opening anything if any
     * argument is null, and false if either end can't be opened.
     */
    public static boolean copyUriDataToFile(Context c, Uri uri, File markUpFile) {
        if (c == null || uri == null || markUpFile == null) {
            return false;
        }

        InputStream input = null;
        try {
            input = c.getContentResolver().openInputStream(uri);
        } catch (FileNotFoundException fnf) {
            Logger.v("-------------- copyUriDataToFile() FileNotFoundException(uri)");
            return false;
        }

        FileOutputStream output = null;
        try {
            // FileOutputStream truncates an existing markUpFile.
            output = new FileOutputStream(markUpFile);
        } catch (FileNotFoundException fnf) {
            Logger.v("-------------- copyUriDataToFile() FileNotFoundException(MARKUP_FILE_IN_NAME)");
            return false;
        }

        return copyStreams(input, output);
    }

    /**
     * Get a new file for this app's skitch persistence
     *
     * @param c context
     * @return new file
     */
    public static File getNewSavedSkitchFile(Context c) {
        // Microseconds from nanoTime are narrowed to int, so only the low 32 bits remain. The
        // number can be negative, giving a name such as "Image-123.png".
        int timestamp = (int) (System.nanoTime() / 1000);
        String whereTo = getSavedSkitchesPath(c)+"/Image"+timestamp+".png";
        return new File(whereTo);
    }

    /**
     * Get the path to the saved skitches.
     *
     * @param c the Context to get the path from
     * @return the path to the saved skitches
     */
    public static String getSavedSkitchesPath(Context c) {
        String p = getSkitchDataPath(c) + "/Skitch images";
        File f = new File(p);
        if (!f.isDirectory()) {
            f.mkdirs();
        }
        return p;
    }

    /**
     * Get the path to the skitch data.
     *
     * @param c the Context to get the path from
     * @return the path to the skitch data
     */
    public static String getSkitchDataPath(Context c) {
        // Uses the external storage root when it is mounted, otherwise the app's files directory.
        String storageState = Environment.getExternalStorageState();
        String savePath = "";
        if (storageState.equals(Environment.MEDIA_MOUNTED)) {
            File f = Environment.getExternalStorageDirectory();
            if (f != null) {
                savePath = f.getPath();
            }
        } else {
            File f = c.getFilesDir();
            if (f != null) {
                savePath = f.getPath();
            }
        }

        savePath += "/Skitch";
        File f = new File(savePath);
        if (!f.isDirectory()) {
            // The directory is created on demand on each call, so callers can write into the
            // returned path right away.
            f.mkdirs();
        }
        return savePath;
    }

    /**
     * Get the path to the temporary data directory.
     *
     * @param c the Context to get the path from
     * @return the path to the temporary data directory
     */
    public static String getTempPath(Context c) {
        String p = getSkitchDataPath(c) + "/Temp";
        File f = new File(p);
        if (!f.isDirectory()) {
            f.mkdirs();
        }
        return p;
    }

    /**
     * Reads length bytes from the stream into the buffer, repeating partial reads.
     *
     * @param input  stream to be read from
     * @param buffer bytes to be read into
     * @param first  buffer position to begin reading into
     * @param length number of bytes to be read
     * @return whether the read operation was successful
     * @throws IOException
     */
    public static boolean safeRead(InputStream input, byte[] buffer, int first, int length)
            throws IOException {
        boolean succeeded = true;

        int remaining = length;
        // Loops because read may return fewer bytes than asked. Returns false if the stream ends
        // first; bytes read before that stay in buffer.
        while (remaining > 0) {
            int bytesToRead = Math.min(remaining, buffer.length - first);

            int bytesFilled = input.read(buffer, first, bytesToRead);
            if (bytesFilled < 0) {
                succeeded = false;
                break;
            }
            remaining -= bytesFilled;
            first += bytesFilled;
        }

        return succeeded;
    }

}
