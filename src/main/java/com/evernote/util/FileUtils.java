/*
 * Static helpers for file and stream work across the app: copying, moving and deleting files and
 * folder trees, hashing them, reading and writing text, finding the names and sizes of content
 * Uris, checking attachment size limits, and exporting note resources. The long-running copy,
 * skip, size and hash routines poll a shared InterruptOP flag and stop by throwing
 * InterruptedOPException. Several of them also feed a caller-supplied MessageDigest, walking child
 * names in sorted order so a folder's digest does not depend on listing order. Export runs through
 * exportResource: it looks up a filename and MIME type, picks a free revision name with
 * getNextFileRevisionName, then writes either to a plain file or through MediaStore, depending on
 * API level. Error handling differs by method: some return -1 or null, some log and continue, and
 * the CanThrow variants let IOException propagate.
 */
package com.evernote.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.evernote.AppComponent;
import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.android.arch.dagger.component.Components;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.bitmap.IoUtil;
import com.evernote.android.edam.EDAMUtil;
import com.evernote.client.AppAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.ui.helper.NotifyOutputStream;
import com.evernote.ui.helper.Utils;
import com.obnevio.everconnection.R;

import io.reactivex.Maybe;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;
import java.util.TreeMap;
import java.util.concurrent.Callable;

public class FileUtils {
    /**
     * Chunk size used by the two stream-to-file copy loops; each read moves at most this many
     * bytes.
     */
    public static final int BUFFER_SIZE = 8192;

    /**
     * Authority of the app's file provider
     */
    public static final String EN_FILE_PROVIDER_AUTHORITY = "com.obnevio.everconnection";

    /**
     * Shared by every method here and by InterruptOP.checkAndThrow, so log lines from nested
     * helpers all carry this class's tag.
     */
    public static final Logger LOGGER = Logger.getLogger(FileUtils.class);

    /**
     * Cursor projections for exportResource's resource query. The column order must match the
     * index constants below: filename at index 0, mime at index 1.
     */
    public static final String[] EXPORT_RES_PROJECTION = {"filename", "mime"};
    public static final String[] EXPORT_LINKED_RES_PROJECTION = {"filename", "mime"};

    /**
     * Produces names such as "report (2).pdf" from base "report", revision 2 and extension ".pdf".
     * The parser in getNextFileRevisionName expects exactly this " (n)" shape.
     */
    public static final String REVISION_FILE_NAME_FORMAT = "%s (%d)%s";

    /**
     * Column positions within the matching projection arrays above; exportResource reads the
     * cursor by these indexes rather than by column name.
     */
    public static final int EXPORT_RES_FILENAME = 0;
    public static final int EXPORT_RES_MIME = 1;

    public static final int EXPORT_LINKED_RES_FILENAME = 0;
    public static final int EXPORT_LINKED_RES_MIME = 1;

    /**
     * Returned by canAttachFileSize when one file alone meets or exceeds the per-resource maximum.
     * It is kept apart from the -1 that means the note's total would exceed its limit.
     */
    public static final int NOTE_RESOURCE_SIZE_EXCEED = -2;


    /**
     * 文件名中要去除的非法字符
     */
    public static final String RESERVED_CHARS = "|\\?*<\":>+[]/'";

    // ********************* COPY/MOVE/DELETE/READ/WRITE FUNCTIONS *********************

    /**
     * Copy file from src to dst overwriting the destination
     */
    public static long copyFile(File srcFile, File dstFile) {
        // Only a failure to open srcFile reaches this catch, because copyFile(InputStream, File)
        // handles its own IOExceptions and closes the stream it is given.
        try {
            LOGGER.info("Copy " + srcFile + " of length " + srcFile.length() + " to " + dstFile);
            return copyFile(new FileInputStream(srcFile), dstFile);
        } catch (IOException e) {
            LOGGER.error("copyFile error", e);
            return -1;
        }
    }

    /**
     * Path-string convenience; returns -1 on failure, like the File overload.
     */
    public static long copyFile(String srcPath, String dstPath) {
        return copyFile(new File(srcPath), new File(dstPath));
    }

    /**
     * Same steps as copyFile(File, File), but a missing or unreadable source raises
     * FileNotFoundException instead of returning -1.
     */
    public static long copyFileCanThrow(File srcFile, File dstFile) throws IOException {
        LOGGER.info("Copy " + srcFile + " of length " + srcFile.length() + " to " + dstFile);
        return copyFileCanThrow(new FileInputStream(srcFile), dstFile);
    }

    /**
     * Copy file from InputStream to given destFile, overwriting and creating as necessary.
     *
     * @param src stream to read from
     * @param file file to save to
     * @return number of bytes copied, or -1 on error
     */
    public static long copyFile(InputStream src, File file) {
        // totalLength counts only the bytes written. Reads of zero length are skipped, and the
        // loop ends only when read returns -1. Example: a 20000-byte source read with the 8192
        // buffer gives 8192, 8192 and 3616, for a total of 20000.
        long totalLength = 0;

        FileOutputStream fos = null;
        try {
            LOGGER.info("Copying to " + file);
            // (create) a destination file
            if (!file.exists()) {
                file.createNewFile();
            }
            // append=false truncates an existing destination, so a shorter source cannot leave
            // stale trailing bytes from an earlier, longer file.
            fos = new FileOutputStream(file, false);

            // Transfer bytes from in to out
            byte[] buf = new byte[BUFFER_SIZE];
            int len;

            while ((len = src.read(buf)) >= 0) {
                if (len > 0) {
                    totalLength += len;

                    fos.write(buf, 0, len);
                }
            }
            fos.flush();

            LOGGER.info("Copied totalLength=" + totalLength);
        } catch (IOException e) {
            LOGGER.error("copyFile error", e);
            return -1;
        } finally {
            if (fos != null) {
                try {
                    // sync pushes the written bytes to the storage device before close. Failures
                    // from sync or close are swallowed and do not change the returned count.
                    fos.getFD().sync();
                    fos.close();
                } catch (IOException e) {
                }
            }
            // The source is closed on every path, so callers hand over ownership of the stream and
            // must not reuse it.
            if (src != null) {
                try {
                    src.close();
                } catch (IOException e) {
                }
            }
        }

        return totalLength;
    }

    /**
     * Throwing twin of copyFile(InputStream, File). It uses the same loop, sync and closing, but
     * IOExceptions from creating, opening, reading or writing propagate instead of becoming -1.
     */
    public static long copyFileCanThrow(InputStream src, File file) throws IOException {
        long totalLength = 0;

        FileOutputStream fos = null;
        try {
            LOGGER.info("Copying to " + file);
            // (create) a destination file
            if (!file.exists()) {
                file.createNewFile();
            }
            fos = new FileOutputStream(file, false);

            // Transfer bytes from in to out
            byte[] buf = new byte[BUFFER_SIZE];
            int len;

            while ((len = src.read(buf)) >= 0) {
                if (len > 0) {
                    totalLength += len;

                    fos.write(buf, 0, len);
                }
            }
            fos.flush();

            LOGGER.info("Copied totalLength=" + totalLength);
        } finally {
            if (fos != null) {
                try {
                    fos.getFD().sync();
                    fos.close();
                } catch (IOException e) {
                }
            }
            if (src != null) {
                try {
                    src.close();
                } catch (IOException e) {
                }
            }
        }

        return totalLength;
    }

    /**
     * Copy file from given source to given destFile, overwriting and creating as necessary.
     *
     * @param srcFile file to copy
     * @param destFile file to save to
     * @return
     * @throws IOException
     */
    public static int copyFile(File srcFile, File destFile,
                               byte[] tempBuffer,
                               MessageDigest md, InterruptOP op) throws IOException {
        // Buffers both ends and delegates to copyStream with no byte limit, using the caller's
        // temp buffer, digest and interrupt flag. IOExceptions and InterruptedOPException
        // propagate, and destFile's parent directory must already exist.
        BufferedInputStream in = null;
        BufferedOutputStream out = null;

        try {
            in = new BufferedInputStream(new FileInputStream(srcFile));
            out = new BufferedOutputStream(new FileOutputStream(destFile));

            // nBytes = -1 tells copyStream to copy until end of stream; md, when given, receives
            // every copied byte in order.
            int copied = copyStream(in, out, -1, tempBuffer, md, op);
            out.flush();
            return copied;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    LOGGER.error("copyFile: in.close()::error" + e.toString(), e);
                }
            }
            if (out != null) {
                try {
                    // BufferedOutputStream's buffered bytes were flushed above, before close. A
                    // failure there is only logged after the byte count has already been decided.
                    out.close();
                } catch (IOException e) {
                    LOGGER.error("copyFile: out.close()::error" + e.toString(), e);
                }
            }
        }
    }

    /**
     * Copies the content of a Uri into the given file.
     */
    public static boolean copyUriToFile(Context context, Uri uri, File file) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            out = new FileOutputStream(file);

            byte[] buf = new byte[1024];
            for (int len = in.read(buf); len > 0; len = in.read(buf)) {
                out.write(buf, 0, len);
            }
            return true;
        } catch (IOException e) {
            LOGGER.error("ndkndkndk copyUriToFile", e);
            return false;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * @param srcFile
     * @param destFile
     * @param tempBuffer
     * @param skipHidden
     * @param moveFile   delete the source after it has been copied
     * @return
     * @throws IOException
     */
    public static boolean copyFolder(File srcFile, File destFile,
                                     byte[] tempBuffer,
                                     MessageDigest folderMD, InterruptOP interruptOP,
                                     boolean skipHidden,
                                     boolean moveFile) throws IOException {
        // The interrupt flag is checked once per entry visited, before any work on that entry. An
        // interrupt aborts between files and leaves whatever was already copied in place.
        if (interruptOP != null && interruptOP.shouldInterrupt()) {
            LOGGER.error("copyFolder: interrupted");
            throw new InterruptedOPException("FileUtils.copyFolder: interrupted");
        }

        // Directories are created with mkdir, not mkdirs. destFile's parent must already exist;
        // the recursion then creates each level top-down before filling it.
        if (srcFile.isDirectory()) {
            if (!destFile.exists()) {
                destFile.mkdir();
            }

            String[] children = srcFile.list();

            if (children != null && children.length > 0) {
                // The order only matters when a digest is built: the digest covers file bytes in
                // sorted name order at every level, so the same tree always hashes the same
                // whatever order list() returns.
                if (folderMD != null) {
                    // Sort for MD calculation
                    Arrays.sort(children);
                }

                for (String child : children) {
                    if (skipHidden && child.startsWith(".")) {
                        continue;
                    }

                    // skipHidden is passed as false to the recursion, so only dot-entries directly
                    // inside the top folder are skipped; dot-files deeper down are copied.
                    copyFolder(new File(srcFile, child), new File(destFile, child),
                            tempBuffer,
                            folderMD, interruptOP,
                            false, moveFile);
                }
            }
        } else {
            copyFile(srcFile, destFile, tempBuffer, folderMD, interruptOP);
        }

        // The copy above succeeded at this point
        if (moveFile) {
            // With moveFile, each file is deleted right after its copy and each directory after
            // its children, so the tree empties bottom-up. A directory whose delete fails because
            // a child remains, such as a skipped hidden entry, is only logged.
            boolean deleted = srcFile.delete();
            if (!deleted) {
                LOGGER.error("copyFolder: delete()==false for " + srcFile.getPath());
            }
        }

        // Returns true whenever it returns at all; failures reach the caller only as exceptions.
        return true;
    }

    /**
     * A negative nBytes copies to end of stream; otherwise the copy stops after exactly nBytes or
     * at EOF, whichever comes first. Each read is capped at the remaining count, so no byte past
     * nBytes is consumed. Example: nBytes 10000 with an 8192 buffer reads up to 8192 bytes, then
     * at most 1808. The return value is the number of bytes written and is smaller than nBytes
     * only at EOF.
     */
    public static int copyStream(InputStream in, OutputStream out,
                                 int nBytes,
                                 byte[] tempBuffer,
                                 MessageDigest md, InterruptOP op) throws IOException {
        int len = 0;
        while (nBytes < 0 || len < nBytes) {
            // Check for 'OP'
            if (op != null && op.shouldInterrupt()) {
                LOGGER.error("copyStream: interrupted");
                throw new InterruptedOPException("FileUtils.safeCopy: interrupted");
            }

            // Read not more than the remaining byte count
            int iReadCnt = in.read(tempBuffer, 0,
                    (nBytes < 0 ? tempBuffer.length : Math.min((nBytes - len), tempBuffer.length)));

            if (iReadCnt < 0) {
                // No more data available

                return len;
            } else if (iReadCnt != 0) {
                out.write(tempBuffer, 0, iReadCnt);

                len += iReadCnt;

                // The digest is updated with exactly the bytes just written, in write order, so it
                // matches the output rather than the raw reads.
                if (md != null) {
                    md.update(tempBuffer, 0, iReadCnt);
                }
            }
        }

        return len;
    }


    // Read stream until desired # bytes read (since stream does not have to provide all the data at once)
    public static int readStream(InputStream in, byte[] outBuffer, int iOffsetInBuf, int nBytes, InterruptOP op) throws IOException {
        // Requires 0 < nBytes <= outBuffer.length - iOffsetInBuf. A bad argument throws
        // InterruptedOPException rather than IllegalArgumentException, so callers that catch
        // IOException also receive it.
        if (nBytes <= 0 || (nBytes > (outBuffer.length - iOffsetInBuf))) {
            // Check 'nBytes' (check for negative values as well)
            throw new InterruptedOPException("safeRead: (nBytes > 0 && nBytes <= (outBuffer.length - iOffsetInBuf))");
        }

        int len = 0;
        // Keeps reading until nBytes have arrived, since one read may return fewer. Example:
        // offset 4 and nBytes 6 in a 16-byte buffer; a first read of 4 moves the offset to 8, and
        // the next read asks for min(2, 8) = 2. A result shorter than nBytes means EOF came first.
        while (len < nBytes) {
            // Check for 'OP'
            if (op != null && op.shouldInterrupt()) {
                LOGGER.error("readStream: interrupted");
                throw new InterruptedOPException("FileUtils.safeRead: interrupted");
            }

            // Read not more than the remaining byte count
            int iReadCnt = in.read(outBuffer, iOffsetInBuf, Math.min((nBytes - len), outBuffer.length - iOffsetInBuf));

            if (iReadCnt < 0) {
                // No more data available

                return len;
            } else if (iReadCnt != 0) {
                len += iReadCnt;
                iOffsetInBuf += iReadCnt;
            }
        }

        return len;
    }

    /**
     * Discards bytes by reading them into buf, in chunks no larger than buf, instead of calling
     * InputStream.skip. Returns true once iSkipCnt bytes are consumed and false if EOF comes
     * first; a count of zero or less returns true at once.
     */
    public static boolean skipBytes(InputStream in, int iSkipCnt, byte[] buf, InterruptOP op) throws IOException {
        while (iSkipCnt > 0) {
            // OK, check 'OP'
            if (op != null && op.shouldInterrupt()) {
                LOGGER.error("skipBytes: interrupted");
                throw new InterruptedOPException("FileUtils.skipBytes: interrupted");
            }

            // Skip not more than remaining non-skipped byte count
            int iSkipped = in.read(buf, 0, Math.min(iSkipCnt, buf.length));

            if (iSkipped < 0) {
                // Stream is at its end
                return false;
            }

            // A zero-length read leaves the count unchanged, and the loop simply tries again after
            // the next interrupt check.
            iSkipCnt -= iSkipped;
        }


        return true;
    }

    /**
     * Recursively calculates the total size of a file or folder
     */
    public static long calcSize(File file, InterruptOP op) throws IOException {
        // The interrupt check runs at every file and directory visited. Non-directories report
        // File.length(), which is 0 for a missing path; a directory that cannot be listed adds 0.
        // The sort does not change the sum.
        if (op != null && op.shouldInterrupt()) {
            LOGGER.error("getFileSize: interrupted");
            throw new InterruptedOPException("FileUtils.getFileSize: interrupted");
        }

        if (!file.isDirectory()) {
            return file.length();
        }

        long size = 0;
        String[] children = file.list();
        if (children == null) {
            return size;
        }
        Arrays.sort(children);
        for (String child : children) {
            size += calcSize(new File(file, child), op);
        }
        return size;
    }


    /**
     * Empties dir but keeps dir itself. skipHiddenFiles protects only dot-entries directly in dir,
     * because deleteDirectory removes everything under a subdirectory, dot-files included. Results
     * of the individual deletes are ignored.
     */
    public static void clearDirectory(File dir, boolean skipHiddenFiles) {
        if (!dir.exists()) {
            return;
        }

        final File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                // Skip hidden files and folders
                if (skipHiddenFiles && file.getName().startsWith(".")) {
                    continue;
                }

                if (file.isDirectory()) {
                    deleteDirectory(file);
                } else {
                    file.delete();
                }
            }
        }
    }

    public static boolean deleteDirectory(String dirPath) {
        return deleteDirectory(new File(dirPath));
    }

    /**
     * Depth-first removal. The result reflects only the final delete of dir, so it is false if dir
     * did not exist or if any child survived. For a plain file, listFiles returns null and
     * dir.delete removes the file itself.
     */
    public static boolean deleteDirectory(File dir) {
        if (!dir.exists()) {
            return false;
        }

        final File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteDirectory(file);
                } else {
                    file.delete();
                }
            }
        }
        return dir.delete();
    }


    /**
     * True only if the path existed and was removed; a non-empty directory gives false.
     */
    public static boolean deleteFile(String filePath) {
        return new File(filePath).delete();
    }


    /**
     * Recursively copies all files and directories from {@code srcDir} to {@code dstDir}. If {@code dstDir}
     * does not exist, it will be created.
     *
     * @throws IllegalArgumentException if src is not a directory, or destination is a file.
     */
    public static void copyAllFiles(File srcDir, File dstDir) {
        // Sanity checks
        if (null == srcDir || !srcDir.exists() || !srcDir.isDirectory() || null == dstDir) {
            // Thrown without a message when either argument is null or when the source is missing
            // or not a directory.
            throw new IllegalArgumentException();
        }

        // Verify destination exists (and is indeed a directory), or create it
        if (dstDir.exists()) {
            if (!dstDir.isDirectory()) {
                throw new IllegalArgumentException();
            }
        } else {
            // The result of mkdirs is not checked. Per-file copy results below are also ignored,
            // so this method reports no partial failure to its caller.
            dstDir.mkdirs();
        }

        // List all contents of the source directory
        String contents[] = srcDir.list();
        if (null == contents) {
            return;
        }

        // Copy each file separately
        for (String item : contents) {
            File srcFile = new File(srcDir.getPath(), item);
            // Entries that vanished or cannot be read are skipped silently, and the rest of the
            // directory is still copied.
            if (!srcFile.exists() || !srcFile.canRead()) {
                continue;
            }

            if (srcFile.isDirectory()) {
                // Recursively copy the subdirectory
                copyAllFiles(srcFile, new File(dstDir, item));
            } else {
                // Plain old file
                copyFile(srcFile, new File(dstDir, item));
            }
        }
    }

    /**
     * Copy files from {@code srcDir} to {@code dstDir} using
     * {@link FileUtils#copyFile(File, File)} for the actual copying.
     *
     * @throws IllegalArgumentException if src is not a directory, or destination is a file.
     */
    public static void copyAllFiles(File srcDir, FilenameFilter exportFileFilter, boolean copySubDirs, File dstDir) {
        // Sanity checks
        if (null == srcDir || !srcDir.exists() || !srcDir.isDirectory() || null == dstDir) {
            // Same argument rules as the unfiltered copyAllFiles: null arguments, a missing or
            // non-directory source, or a file at dstDir all throw.
            throw new IllegalArgumentException();
        }

        // Verify destination exists (and is indeed a directory), or create it
        if (dstDir.exists()) {
            if (!dstDir.isDirectory()) {
                throw new IllegalArgumentException();
            }
        } else {
            dstDir.mkdirs();
        }

        // List all contents of the source directory
        String contents[] = (null != exportFileFilter ? srcDir.list(exportFileFilter) : srcDir.list());
        // exportFileFilter is also passed to list() at every recursion level, so a subdirectory is
        // entered only if its own name passes the filter.
        if (null == contents) {
            return;
        }

        // Copy each file separately
        for (String item : contents) {
            File srcFile = new File(srcDir.getPath(), item);
            if (!srcFile.exists() || !srcFile.canRead()) {
                continue;
            }

            // With copySubDirs false, subdirectories are skipped entirely and only files at this
            // level are copied.
            if (srcFile.isDirectory()) {
                // Recursively copy the subdirectory
                if (copySubDirs) {
                    copyAllFiles(srcFile, exportFileFilter, true, new File(dstDir, item));
                }
            } else {
                // Plain old file
                copyFile(srcFile, new File(dstDir, item));
            }
        }
    }


    /**
     * Moves all files and directories from {@code srcDir} to {@code dstDir}. If {@code dstDir}
     * does not exist, it will be created.
     *
     * @throws IllegalArgumentException if src is not a directory, or destination is a file.
     */
    public static void moveAllFiles(File srcDir, File dstDir) {
        // Sanity checks
        if (null == srcDir || !srcDir.exists() || !srcDir.isDirectory() || null == dstDir) {
            // Rejects null arguments, a missing or non-directory source, and a file at dstDir, the
            // same way copyAllFiles does.
            throw new IllegalArgumentException();
        }

        // Verify destination exists (and is indeed a directory), or create it
        if (dstDir.exists()) {
            if (!dstDir.isDirectory()) {
                throw new IllegalArgumentException();
            }
        } else {
            dstDir.mkdirs();
        }

        // List all contents of the source directory
        String contents[] = srcDir.list();
        if (null == contents) {
            return;
        }

        // Move each file/folder separately
        for (String item : contents) {
            File srcFile = new File(srcDir.getPath(), item);
            if (!srcFile.exists() || !srcFile.canRead()) {
                continue;
            }
            // Each top-level entry is moved whole by moveFile. Its copy fallback opens the source
            // as a file, so a directory moves only when renameTo succeeds.
            moveFile(srcFile, new File(dstDir, item));
        }
    }


    /**
     * Path-string wrapper that logs the move and then delegates to moveFile(File, File).
     */
    public static boolean moveFile(String apSourceFile, String apDestFile) {
        File srcFile = new File(apSourceFile);
        File dstFile = new File(apDestFile);

        LOGGER.info("Move " + apSourceFile + " to " + apDestFile);

        return moveFile(srcFile, dstFile);
    }


    /**
     * Tries the cheap rename first, retries it after creating missing parent directories, and
     * finally copies and deletes. The last step covers cases where File.renameTo cannot move, such
     * as across filesystems.
     */
    public static boolean moveFile(File srcFile, File dstFile) {
        LOGGER.debug("moveFile()::srcFile=" + srcFile.getPath() + "::dstFile=" + dstFile.getPath());

        // Validate
        if (!srcFile.exists()) {
            return false;
        }

        // Move
        boolean bRenameSuccess = srcFile.renameTo(dstFile);
        if (bRenameSuccess) {
            return true;
        }

        // renameTo() failed.  Let's do it the old-fashioned way...

        // Verify there is a parent directory for the dstFile
        if (!dstFile.getParentFile().exists()) {
            try {
                dstFile.getParentFile().mkdirs();
            } catch (Exception e) {
                LOGGER.error("moveFile(): error", e);
            }
        }
        bRenameSuccess = srcFile.renameTo(dstFile);
        if (bRenameSuccess) {
            return true;
        }

        // Copy
        long bytesCopied = copyFile(srcFile, dstFile);
        if (bytesCopied == -1) {
            return false;
        }

        // Delete
        if (!srcFile.delete()) {
            LOGGER.error("moveFile() failed to delete " + srcFile.getPath());
            dstFile.delete();

            return false;
        }

        return true;
    }

    /**
     * Same rename, copy and delete sequence as moveFile, but with no parent-directory creation and
     * no second rename attempt. Copy errors propagate as IOException.
     */
    public static boolean moveFileCanThrow(File srcFile, File dstFile) throws IOException {
        LOGGER.debug("moveFile()::srcFile=" + srcFile.getPath() + "::dstFile=" + dstFile.getPath());

        // Validate
        if (!srcFile.exists()) {
            return false;
        }

        // Move
        boolean bRenameSuccess = srcFile.renameTo(dstFile);
        if (bRenameSuccess) {
            return true;
        }

        // Copy
        long bytesCopied = copyFileCanThrow(srcFile, dstFile);
        if (bytesCopied == -1) {
            return false;
        }

        // Delete
        if (!srcFile.delete()) {
            LOGGER.error("moveFile() failed to delete " + srcFile.getPath());
            dstFile.delete();

            return false;
        }

        return true;
    }

    // ********************* READ/WRITE MODES *********************

    public static StringBuilder readFromRawResourceFile(Context context, int resId) throws IOException {
        // InputStreamReader uses the platform default charset here. The resource name only labels
        // the log line, and no size hint is given.
        return readFromReader(
                new InputStreamReader(context.getResources().openRawResource(resId)),
                context.getResources().getResourceName(resId),
                0);
    }


    /**
     * Reads the named asset as text in the default charset; the asset name is used only in the log
     * message.
     */
    public static StringBuilder readFromAssets(Context context, String assetName) throws IOException {
        return readFromReader(
                new InputStreamReader(context.getAssets().open(assetName)),
                assetName,
                0);
    }

    public static StringBuilder readFromFile(String filePath) throws IOException {
        return readFromFile(new File(filePath));
    }

    /**
     * Reads complete content of a text file into a StringBuilder
     */
    public static StringBuilder readFromFile(File file) throws IOException {
        // file.length() counts bytes and serves only as the StringBuilder's starting capacity. For
        // multibyte text this overestimates the character count and only costs memory. A negative
        // value after the int cast falls back to the default capacity.
        return readFromReader(
                new FileReader(file),
                file.toString(),
                (int) (file.length()));
    }

    public static StringBuilder readFromReader(Reader reader) throws IOException {
        return readFromReader(reader, null, 0);
    }

    /**
     * Generic reader that closes reader
     *
     * @param reader
     * @param sourceName
     * @param iEstLength estimated reading length
     */
    public static StringBuilder readFromReader(Reader reader, @Nullable String sourceName, int iEstLength) throws IOException {
        try {
            // A non-positive estimate means unknown, so the builder starts at its default
            // capacity.
            StringBuilder sb = (iEstLength > 0 ? new StringBuilder(iEstLength) : new StringBuilder());

            // Use 8K buffer
            char[] buffer = new char[8 * 1024];
            // Reads until -1, then the finally block closes the reader even on error; callers hand
            // over ownership of the reader.
            for (int len; (len = reader.read(buffer)) >= 0; ) {
                sb.append(buffer, 0, len);
            }

            if (null == sourceName) {
                LOGGER.info("Reading length " + sb.length());
            } else {
                LOGGER.info("Read " + sourceName + " of length " + sb.length());
            }

            // Operation OK
            return sb;
        } finally {
            reader.close();
        }
    }

    /**
     * String.getBytes() encodes with the platform default charset.
     */
    public static void saveToFile(String strFilePath, String strText) throws IOException {
        saveToFile(strFilePath, strText.getBytes());
    }

    /**
     * Replaces an existing file completely and creates missing parent directories before writing.
     * Write errors propagate, and the log line is reached only after a successful close.
     */
    public static void saveToFile(final String strFilePath, byte[] votBytes) throws IOException {
        final File file = new File(strFilePath);

        // Replace an existing file and create missing parent directories
        if (file.exists()) {
            file.delete();
        }

        File parentFilePath = file.getParentFile();

        if (!parentFilePath.isDirectory()) {
            parentFilePath.mkdirs();
        }

        file.createNewFile();

        FileOutputStream fos = null;

        try {
            fos = new FileOutputStream(file);
            fos.write(votBytes);
            fos.flush();
        } finally {
            if (fos != null) {
                fos.close();
            }
        }

        LOGGER.info("saveToFile - writing " + strFilePath + " of length " + votBytes.length);
    }

    /**
     * maxTime is an age in milliseconds: a file is deleted when now minus lastModified >= maxTime,
     * so 86,400,000 removes files not modified for a day. Subdirectories are always pruned once
     * empty, because the recursion passes true. dir itself is removed only when bDeleteIfEmpty is
     * set.
     */
    public static void removeFilesOlderThan(File dir, long maxTime, boolean bDeleteIfEmpty) {
        if (null == dir || !dir.isDirectory()) {
            return;
        }

        // Now in ms (as Calendar/File expect)
        long curTime = System.currentTimeMillis();

        final File[] files = dir.listFiles();
        if (null != files) {
            for (File file : files) {
                if (file.isDirectory()) {
                    removeFilesOlderThan(file, maxTime, true);
                } else {
                    // lastModified is 0 when it cannot be read, which makes such a file count as
                    // very old and be deleted.
                    if ((curTime - file.lastModified()) >= maxTime) {
                        boolean success = file.delete();
                        LOGGER.debug("Deleting " + file.getPath() + " : " + success);
                    }
                }
            }
        }

        // listFiles is called again after the deletions so it sees what is left; null, for example
        // for an unreadable directory, is treated as empty.
        if (bDeleteIfEmpty) {
            // Check if the directory is empty
            File filesInDir[] = dir.listFiles();
            if (null == filesInDir || filesInDir.length == 0) {
                // Delete this directory as well
                boolean success = dir.delete();
                LOGGER.debug("Deleting " + dir.getPath() + " : " + success);
            }
        }
    }

    /**
     * Acts only on an existing directory; removeDirRec does the actual depth-first work.
     */
    public static void removeDir(File dir) {
        if (null == dir || !dir.isDirectory()) {
            return;
        }

        removeDirRec(dir);
    }

    /**
     * Children are removed before the directory itself, because File.delete fails on a non-empty
     * directory. Each result is logged at debug, and a failed delete does not stop the walk.
     */
    public static void removeDirRec(File dir) {
        if (null == dir) {
            return;
        }

        final File[] files = dir.listFiles();
        if (null != files) {
            for (File file : files) {
                // Delete directory entries individually
                // (The file is deleted below initiated from the parent directory)
                if (file.isDirectory()) {
                    removeDirRec(file);
                } else {
                    boolean success = file.delete();
                    LOGGER.debug("Deleting " + file.getPath() + " : " + success);
                }
            }
        }

        // Safe to delete the current directory
        boolean success = dir.delete();
        LOGGER.debug("Deleting " + dir.getPath() + " : " + success);
    }

// Asynchronously deletes directory "dir" by renaming the directory immediately and then
// deleting its old name asynchronously.
    public static void asyncDeleteFileOrDirAfterRenaming(File dir) {
        // Renaming first frees the original name at once, so new content can be created there
        // while the old tree is removed on a background thread. If the rename fails, nothing is
        // deleted.
        if (dir == null) {
            return;
        }

        if (dir.exists()) {
            // The new name is the absolute path plus "_" and the current millisecond count, which
            // keeps it from clashing with the original path.
            final File dirRenamed = new File(dir.getAbsolutePath() + "_" + System.currentTimeMillis());

            if (!dir.renameTo(dirRenamed)) {
                LOGGER.error("asyncDeleteFileOrDirAfterRenaming(): error to rename file: " + dir.getAbsolutePath());
                return;
            }

            // The thread is started and not tracked, so callers cannot learn when the removal
            // finished or whether it succeeded.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (dirRenamed.isDirectory()) {
                        removeDir(dirRenamed);
                    } else {
                        dirRenamed.delete();
                    }
                }
            }).start();
        }
    }


// Deletes the file by renaming it first and then deleting the renamed file.
    public static void deleteFileAfterRenaming(File file) {
        // Renames and deletes on the calling thread; any exception along the way is swallowed.
        if (file == null) {
            return;
        }

        try {
            if (file.exists()) {
                final File fileDeleted = new File(file.getAbsolutePath() + "_" + System.currentTimeMillis());
                file.renameTo(fileDeleted);
                fileDeleted.delete();
            }
        } catch (Exception e) {
            // we don't need to handle this
        }
    }

    /**
     * Finds and deletes all files in a given directory which end with one of the given suffixes
     */
    public static void deleteFiles(String folderPath, final List<String> suffixes) {
        // Suffix matching is case-sensitive and covers only entries directly inside folderPath. A
        // directory whose name matches is also passed to delete, which removes it only if it is
        // empty.
        FileFilter filter = new FileFilter() {
            @Override
            public boolean accept(File file) {
                String name = file.getName();
                for (String suffix : suffixes) {
                    if (name.endsWith(suffix)) {
                        return true;
                    }
                }
                return false;
            }
        };
        File folder = new File(folderPath);
        for (File file : folder.listFiles(filter)) {
            file.delete();
        }
    }

    /**
     * Recursively calculates md5 for all files in a folder
     *
     * @param srcFile
     * @param folderMD
     * @param buf
     * @param interruptOP
     * @param skipHidden
     * @throws IOException
     */
    public static void doFolderMD5(File srcFile, MessageDigest folderMD,
                                   byte[] buf,
                                   InterruptOP interruptOP,
                                   boolean skipHidden) throws IOException {
        // The digest covers file contents only, not names, in sorted order. Two files holding "ab"
        // and "c" therefore hash the same as "a" and "bc" under the same names. skipHidden applies
        // only at the top level, as in copyFolder.
        if (interruptOP != null && interruptOP.shouldInterrupt()) {
            LOGGER.error("doFolderMD5: interrupted");
            throw new InterruptedOPException("FileUtils.copyFolder: interrupted");
        }

        if (srcFile.isDirectory()) {
            String[] children = srcFile.list();

            if (children != null && children.length > 0) {
                // Sort for MD calculation
                Arrays.sort(children);

                for (String child : children) {
                    if (skipHidden && child.startsWith(".")) {
                        continue;
                    }

                    doFolderMD5(new File(srcFile, child),
                            folderMD,
                            buf,
                            interruptOP,
                            false);
                }
            }
        } else {
            // Opening the stream is outside the try, so a missing file throws before any close is
            // needed.
            BufferedInputStream in = new BufferedInputStream(new FileInputStream(srcFile));
            try {
                // Read buffer sequentially
                int bytesRead;
                // The interrupt flag is checked after every buffer read, so a large file can be
                // aborted midway; the caller's digest is then left partly updated.
                while ((bytesRead = in.read(buf)) != -1) {
                    if (interruptOP != null && interruptOP.shouldInterrupt()) {
                        LOGGER.error("doFolderMD5: interrupted");
                        throw new InterruptedOPException("FileUtils.doFolderMD5: interrupted");
                    }

                    if (bytesRead > 0) {
                        folderMD.update(buf, 0, bytesRead);
                    }
                }
            } finally {
                try {
                    in.close();
                } catch (IOException e) {
                    LOGGER.error("doFolderMD5: in.close()::error" + e.toString(), e);
                }
            }
        }
    }

    /**
     * Recursively calculates md5 for all files in a folder (+ sub-folders)
     *
     * @param srcFile
     * @param buf
     * @param interruptOP
     * @param skipHidden
     * @return
     * @throws IOException
     */
    public static byte[] getFolderMD5(File srcFile,
                                      byte[] buf,
                                      InterruptOP interruptOP,
                                      boolean skipHidden
    ) throws IOException {
        // A fresh MD5 digest is created per call, so results do not carry over between folders. An
        // empty folder gives the digest of no input.
        MessageDigest folderMD;
        try {
            folderMD = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IOException("MD5 algorithm not supported", e);
        }

        doFolderMD5(srcFile, folderMD, buf, interruptOP, skipHidden);

        return folderMD.digest();
    }

    /**
     * An empty Maybe means the path does not exist. Otherwise reading is deferred until
     * subscription, on whatever scheduler the subscriber uses.
     */
    public static Maybe<byte[]> getFileMD5(String filePath) {
        File file = new File(filePath);
        if (!file.exists()) {
            return Maybe.empty();
        }
        return getFileMD5(file);
    }


    /**
     * Any error is logged and turned into a null result. RxJava's Maybe.fromCallable completes
     * empty on null, so subscribers never see the exception.
     */
    public static Maybe<byte[]> getFileMD5(final File f) {
        return Maybe.fromCallable(new Callable<byte[]>() {
            @Override
            public byte[] call() throws Exception {
                BufferedInputStream bis = null;
                try {
                    bis = new BufferedInputStream(new FileInputStream(f));

                    return EDAMUtil.hash(bis);
                } catch (Exception e) {
                    LOGGER.error("getFileMD5()::error" + e.toString(), e);
                    return null;
                } finally {
                    if (bis != null) {
                        try {
                            bis.close();
                        } catch (IOException e) {
                            LOGGER.error("bis.close()::error" + e.toString(), e);
                        }
                    }
                }
            }
        });
    }


    /**
     * close BufferedInputStream
     *
     * @param bis
     * @return
     * @throws IOException
     */
    public static byte[] getMD5(BufferedInputStream bis) throws IOException {
        // Closes bis whether hashing succeeds or not and ignores close errors; hashing errors
        // propagate.
        try {
            return EDAMUtil.hash(bis);
        } finally {
            try {
                bis.close();
            } catch (Exception e2) {
            }

        }
    }

    /**
     * close InputStream
     *
     * @param context
     * @param uri
     * @return
     * @throws IOException
     */
    @NonNull
    public static byte[] getMD5(Context context, Uri uri) throws IOException {
        // Opens the Uri through ContentResolver with a 4096-byte buffer. An open or read failure
        // propagates, and the stream is closed in finally.
        BufferedInputStream bis = null;
        ContentResolver cr = context.getContentResolver();
        try {
            bis = new BufferedInputStream(cr.openInputStream(uri), 4096);

            return EDAMUtil.hash(bis);
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    LOGGER.error("bis.close()::error" + e.toString(), e);


                }
            }
        }
    }


    public static void logMissingDirectory(File file) {
        // Pushes the path and all its ancestors onto a stack, so pops run from the root down. It
        // stops at the first component that does not exist and reports that once. Every Throwable
        // is swallowed, so calling it cannot disturb the caller.
        try {
            Stack<File> stack = new Stack<>();
            File fileIter = file;
            while (null != fileIter) {
                stack.push(fileIter);

                fileIter = fileIter.getParentFile();
            }

            fileIter = file;

            while (!stack.isEmpty()) {
                File f = stack.pop();

                if (!f.exists()) {
                    String error = "Path " + fileIter.getAbsolutePath() + " does not exist!";

                    LOGGER.debug(error);
                    SystemUtils.reportException(new Exception(error));

                    break;
                }
            }
        } catch (Throwable t) {
        }
    }


    /**
     * Issues a single read of up to 4096 bytes. The returned array is always 4096 long and zero
     * past whatever was read, including when the file cannot be opened.
     */
    public static byte[] getFileBody4096(Context context, File file) {
        byte[] data = new byte[4096];

        BufferedInputStream bis = null;

        ContentResolver cr = context.getContentResolver();
        try {
            bis = new BufferedInputStream(cr.openInputStream(Uri.fromFile(file)), 4096);
            bis.read(data);
        } catch (Exception e) {

        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    LOGGER.error("bis.close()::error" + e.toString(), e);


                }
            }
        }

        return data;
    }

    /**
     * Extends IOException so interruption travels through the existing throws IOException
     * signatures. readStream also uses it for bad arguments.
     */
    public static class InterruptedOPException extends IOException {
        public InterruptedOPException(String message) {
            super(message);
        }
    }

    /**
     * Interruption variable for IO operations
     */
    public static class InterruptOP {
        /**
         * Polled by the copy, skip, size and hash loops; once set to true, the next poll in a
         * running operation throws InterruptedOPException.
         */
        public boolean mValue = false;

        public InterruptOP(boolean interrupt) {
            setInterrupt(interrupt);
        }

        public void setInterrupt(boolean interrupt) {
            mValue = interrupt;
        }

        public boolean shouldInterrupt() {
            return mValue;
        }

        /**
         * A null interruptOP means never interrupt, which lets callers pass null when they need no
         * cancellation.
         */
        public static void checkAndThrow(InterruptOP interruptOP, String msg)
                throws InterruptedOPException {
            if (interruptOP != null && interruptOP.shouldInterrupt()) {
                LOGGER.warn("InterruptOP.checkAndThrow(): " + msg);
                throw new InterruptedOPException(msg);
            }
        }
    }


    // ********************* OTHER FUNCTIONS *********************

    /**
     * 文件名重复时生成新文件名
     */
    public static String getNextFileRevisionName(String filePath, String fileName, boolean bBreakAtHoles) {
        // Validate
        File parentDir = new File(filePath);
        // If the parent directory is missing, no name can clash, so the input name comes back
        // unchanged.
        if (!parentDir.exists()) {
            // Return the same name
            return fileName;
        }

        return getNextFileRevisionName(parentDir, fileName, bBreakAtHoles);
    }

    /**
     * Returns the name unchanged when it is free. Otherwise it collects the revision numbers of
     * names in parentDir that look like "base (n)ext" and returns base, one more than the chosen
     * revision, and ext. The exact original name counts as revision 0.
     */
    public static String getNextFileRevisionName(File parentDir, String strFileName, boolean bBreakAtHoles) {
        File checkFile = new File(parentDir, strFileName);
        if (!checkFile.exists()) {
            // File does not exist => the original name may be used
            return strFileName;
        }

        // Name to return
        String strFileNameRevision = strFileName;

        // Dummy test
        int iLastDotIdx = strFileName.lastIndexOf(".");
        // Only a name whose last dot is at index 0, such as ".hidden", takes this path; ".a.b" has
        // its last dot at 2 and is handled normally.
        if (iLastDotIdx == 0) {
            // Dummy file name =>  Do not create revisions
            return strFileName;
        }

        // Normal test
        String strBase = (iLastDotIdx > 0 ? strFileName.substring(0, iLastDotIdx) : strFileName);
        // The extension keeps its dot: "report.pdf" splits into base "report" and extension
        // ".pdf". A name with no dot has a null extension and length 0.
        final int iBaseLength = strBase.length();
        final String strExtension = (iLastDotIdx > 0 ? strFileName.substring(iLastDotIdx) : null);
        final int iExtLength = (null == strExtension ? 0 : strExtension.length());

        // Collect the revision numbers of files in parentDir that share the base name and extension
        final ArrayList<Integer> listRevisionNumbers = new ArrayList<>();
        // The names returned by list() are discarded; the filter runs only to fill
        // listRevisionNumbers. For "report.pdf", iBaseLength is 6 and iExtLength is 4, so a
        // candidate needs at least 10 characters.
        parentDir.list(new FilenameFilter() {
            @Override
            public boolean accept(File parentDir, String filename) {
                int iNameLen = filename.length();
                if (iNameLen < (iBaseLength + iExtLength)) {
                    return false;
                }

                // Verify base name
                boolean bBaseMatch = filename.regionMatches(true, 0, strBase, 0, iBaseLength);
                if (!bBaseMatch) {
                    return false;
                }

                // Verify extension, if present
                if (null != strExtension) {
                    // Both the base and the extension comparisons ignore case, so "REPORT (3).PDF"
                    // also counts as revision 3 of "report.pdf".
                    bBaseMatch = filename.regionMatches(true, (iNameLen - iExtLength), strExtension, 0, iExtLength);
                    if (!bBaseMatch) {
                        return false;
                    }
                }

                // Verify revision
                if (iNameLen == (iBaseLength + iExtLength)) {
                    // Same name => revision 0
                    listRevisionNumbers.add(0);

                    return true;
                }
                // Anything at least three characters longer than base plus extension goes on to
                // the regex check below, which accepts only " (digits)" between base and
                // extension.
                if (iBaseLength <= 0 || iNameLen < (iBaseLength + iExtLength + 3)) {
                    // Invalid length
                    return false;
                }

                // A different revision
                try {
                    // For "report (12).pdf" the middle part is " (12)", which matches the pattern;
                    // the digits run from base length + 2 to just before ")", giving 12. A digit
                    // run too long for int makes parseInt throw, and that name is ignored.
                    String strName2Test = filename.substring(iBaseLength, iNameLen - iExtLength);
                    final String patternStr = "^ \\(\\d+\\)$";
                    boolean bMath = strName2Test.matches(patternStr);
                    if (!bMath) {
                        return false;
                    }

                    String strRevDigits = filename.substring(iBaseLength + 2, iNameLen - iExtLength - 1);
                    int iRevNum = Integer.parseInt(strRevDigits);
                    listRevisionNumbers.add(iRevNum);

                    return true;
                } catch (Exception e) {
                    LOGGER.error("getNextFileRevisionName(): error: ", e);
                }

                return false;
            }
        });

        // Sorting puts the smallest revision first, which the hole-breaking walk below needs.
        if (!listRevisionNumbers.isEmpty()) {
            Collections.sort(listRevisionNumbers);

            // Get the first and largest revision next to the non-inclusive lower boundary
            int iRevisionBase = listRevisionNumbers.get(0);
            // With bBreakAtHoles, the walk climbs from the smallest revision while numbers stay
            // consecutive: {0, 1, 2, 5} stops at 2 and yields "report (3).pdf". Without it the
            // largest, 5, is used, giving "report (6).pdf". Duplicates from case variants are not
            // greater than the current base and are passed over.
            if (bBreakAtHoles) {
                for (Integer iRevNum : listRevisionNumbers) {
                    if (iRevNum > iRevisionBase) {
                        // Move upper boundary - as long as there are no holes
                        if (iRevNum == iRevisionBase + 1) {
                            iRevisionBase = iRevNum;
                        } else {
                            break;
                        }
                    }
                }
            } else {
                iRevisionBase = listRevisionNumbers.get(listRevisionNumbers.size() - 1);
            }

            // Increase the largest revision number by 1
            strFileNameRevision = String.format(REVISION_FILE_NAME_FORMAT, strBase, iRevisionBase + 1, null == strExtension ? "" : strExtension);
        }


        return strFileNameRevision;
    }

    /**
     * Gets the character length of a file by reading it to the end
     *
     * @param pathname
     * @return
     * @throws IOException
     */
    public static long getContentLength(String pathname) throws IOException {
        // Counts characters decoded with the default charset, not bytes, so multibyte text gives
        // less than File.length(). Closing fr also releases the BufferedReader's source.
        long lengthContent = 0l;
        FileReader fr = null;

        try {
            fr = new FileReader(pathname);
            BufferedReader br = new BufferedReader(fr);
            char[] buf = new char[2048];
            int len = br.read(buf);
            while (len != -1) {
                lengthContent += len;
                len = br.read(buf);
            }
        } finally {
            if (fr != null) {
                fr.close();
            }
        }

        return lengthContent;
    }

    /***
     * 获取当前文件大小
     *
     * @param strPath 文件绝对路径
     * @return 文件大小（bytes）
     */
    public static long getFileLength(String strPath) {
        // Returns 0 for both a missing file and an empty one.
        File file = new File(strPath);

        if (!file.exists()) {
            return 0;
        }
        return file.length();
    }


    /***
     * 得到文件的字符内容，数据适用于比较小的文件
     *
     * @param strPath
     * @return 丢弃首尾空格后的内容。如果读出来的文件是空的，则返回null
     */

    public static String getFileContent(String strPath) {
        // Returns null for a missing, empty, whitespace-only or unreadable file. Any exception is
        // swallowed, and the text is decoded with the default charset and trimmed.
        String strRet = null;
        FileInputStream fis = null;

        try {
            if (!new File(strPath).exists()) {
                return null;
            }

            fis = new FileInputStream(strPath);
            // available() is taken as the whole file size and a single read fills the buffer,
            // which suits small local files.
            int fiLength = fis.available();
            if (fiLength > 0) {
                byte[] data = new byte[fiLength];
                int iRead = fis.read(data);
                if (iRead > 0) {
                    strRet = new String(data, 0, iRead).trim();
                    if (strRet.length() == 0) {
                        strRet = null;
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                }
            }
        }

        return strRet;
    }

    /**
     * 判断文件是否存在
     *
     * @param strPath 文件的绝对路径
     * @return 文件存在 返回 true 不存在则返回false
     */
    public static boolean isFileExists(String strPath) {
        return new File(strPath).exists();
    }

    /**
     * Clears the shared buffer before writing, so each log line starts fresh: iCount 8 gives "."
     * followed by 8 spaces.
     */
    public static void appendIndent(int iCount, StringBuffer sb) {
        sb.setLength(0);
        sb.append('.');

        while (iCount-- > 0) {
            sb.append(' ');
        }
    }

    public static void logDirDeepSnapshot(@Nullable File dir, String strTag) {
        StringBuffer sb = new StringBuffer(1000);
        sb.append(strTag);
        Log.i("@QA+", sb.toString());

        if (dir != null) {
            makeDirDeepSnapshot(dir, 0, sb);
        } else {
            String strError = "logDirDeepSnapshot() - dir is null";
            Log.e("@QA+", strError);
            SystemUtils.reportException(new Exception(strError));
        }
    }

    /**
     * A directory at depth d is indented 8·d spaces and marked with the DIR banner; its files
     * appear at depth d + 1. A null directory is logged and reported through
     * SystemUtils.reportException.
     */
    public static void makeDirDeepSnapshot(@Nullable File dir, int iDepth, StringBuffer sb) {
        if (null == dir) {
            String strError = "logDirDeepSnapshot() - dir is null";
            Log.e("@QA+", strError);
            SystemUtils.reportException(new Exception(strError));
            return;
        }
        appendIndent(iDepth * 8, sb);
        sb.append(dir.getName());
        sb.append("    ===== DIR ====");
        Log.i("@QA+", sb.toString());

        final File[] files = dir.listFiles();

        if (null != files) {
            for (File file : files) {
                if (file.isDirectory()) {
                    makeDirDeepSnapshot(file, iDepth + 1, sb);
                } else {
                    appendIndent((iDepth + 1) * 8, sb);
                    sb.append(file.getName());
                    Log.i("@QA+", sb.toString());
                }
            }
        }
    }

    /**
     * Returns the display name of the content behind the given Uri
     */
    public static String getFileName(Context context, Uri uri) {
        // For content Uris the provider's "_display_name" column is used first. If the query
        // throws and the Uri contains "provider" or "Provider", the name is the last component of
        // the Uri path. If the name is still null, the text after the last '/' is used. For file
        // Uris only the path is used; any other scheme returns null.
        if (uri == null) {
            return null;
        }

        LOGGER.debug("getFileName uri.toString()=" + uri.toString());

        String fileName = null;
        if ("content".equals(uri.getScheme())) {
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(uri, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    fileName = cursor.getString(cursor.getColumnIndex("_display_name"));
                }
            } catch (Exception e) {
                LOGGER.error("getFileName query uri in contentProvider error:" + e.getMessage());
                if (uri.toString().contains("provider") || uri.toString().contains("Provider")) {
                    return new File(uri.getPath()).getName();
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // Fall back to the last path segment
            if (fileName == null) {
                int lastSlash = uri.getPath().lastIndexOf('/');
                if (lastSlash != -1) {
                    String path = uri.getPath();
                    fileName = path.substring(lastSlash + 1);
                }
            }
        } else if ("file".equals(uri.getScheme())) {
            String path = uri.getPath();
            int lastSlash = path.lastIndexOf('/');
            if (lastSlash >= 0) {
                fileName = path.substring(lastSlash + 1);
            }
        }
        return fileName;
    }

    @Nullable
    public static List<File> getFilesInDirectory(@Nullable String dirPath, boolean sorted) throws Exception {
        // Returns null for a null path, a missing path or a non-directory, and logs the reason.
        if (dirPath == null) {
            LOGGER.error("getFilesInDirectory - path param is null; returning null");
            return null;
        }

        File dir = new File(dirPath);
        if (!dir.exists()) {
            LOGGER.error("getFilesInDirectory - file for path = " + dirPath + " does not exist; returning null");
            return null;
        }
        if (!dir.isDirectory()) {
            LOGGER.error("getFilesInDirectory - file for path = " + dirPath + " is not a directory; returning null");
            return null;
        }

        File[] files = dir.listFiles();
        // Keys are absolute paths, so the unsorted result comes back in hash order. The sorted
        // result uses TreeMap's case-sensitive lexicographic string order.
        HashMap<String, File> filesByPath = new HashMap<>();
        for (File file : files) {
            filesByPath.put(file.getAbsolutePath(), file);
        }

        if (sorted) {
            // Sort by absolute path
            return new ArrayList<>(new TreeMap<>(filesByPath).values());
        }
        return new ArrayList<>(filesByPath.values());
    }

    /**
     * Keeps only names containing nameSubstring, compared case-sensitively; an empty list rather
     * than null comes back when nothing is found.
     */
    public static List<File> getFilesInDirectoryWithStringInFileName(String dirPath, String nameSubstring, boolean sorted) throws Exception {
        List<File> files = getFilesInDirectory(dirPath, sorted);
        if (files == null || files.isEmpty()) {
            LOGGER.warn("getFilesInDirectoryWithStringInFileName - getFilesInDirectory returned null or empty map; returning empty map");
            return new ArrayList<>();
        }

        Iterator<File> iterator = files.iterator();
        while (iterator.hasNext()) {
            if (!iterator.next().getName().contains(nameSubstring)) {
                iterator.remove();
            }
        }
        return files;
    }

    /**
     * Content Uris go through the file-sharing component's shareCompat for the current account's
     * user id, and the path of the returned File is used. File Uris return their own path; other
     * schemes return null.
     */
    public static String getRealFile(Context context, Uri uri) {
        if ("content".equals(uri.getScheme())) {
            File file = Components.INSTANCE.find(context, AppComponent.class).fileSharing()
                    .shareCompat(Global.accountManager().getAccount().getUserId(), uri);
            Logger.d("FileUtils", "result = " + file.getPath());
            return file.getPath();
        }
        if ("file".equals(uri.getScheme())) {
            Logger.d("FileUtils", "result222 = " + uri.getPath());
            return uri.getPath();
        }
        return null;
    }

    /**
     * Converts the Uri to a string; the string overload expects it to end with the 5-character
     * suffix it strips.
     */
    public static int getResourceLength(AppAccount account, String noteGuid, Uri resUri, boolean filterByNote) {
        return getResourceLength(account, noteGuid, resUri.toString(), filterByNote);
    }

    public static int getResourceLength(AppAccount account, String noteGuid, String resUrl, boolean filterByNote) {
        // Remove the 5-character "/data" suffix
        Uri uri = Uri.parse(resUrl.substring(0, resUrl.length() - 5));
        // Stays -1 when no row matches or any error occurs; otherwise it holds the int "length"
        // column. filterByNote adds a "note_guid=?" condition with noteGuid.
        int length = -1;
        Cursor c = null;
        try {
            c = filterByNote
                    ? account.getQueryHelper().query(uri, new String[]{"length"}, "note_guid=?", new String[]{noteGuid}, null)
                    : account.getQueryHelper().query(uri, new String[]{"length"}, null, null, null);
            if (c != null && c.moveToFirst()) {
                length = c.getInt(0);
            }
        } catch (Exception e) {
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return length;
    }

    /**
     * Delegates with bRes = true, which checks against the limit capped for non-pro users.
     */
    public static long canAttachFileSize(Context context, @NonNull AppAccountInfo appAccountInfo, Uri uri, long totalsize) {
        return canAttachFileSize(context, appAccountInfo, uri, totalsize, true);
    }

    /**
     * Returns the file's size when it fits, -1 when the note total would exceed the limit, and
     * NOTE_RESOURCE_SIZE_EXCEED when bRes is false and the single file is too large. Example for a
     * non-pro user with bRes true: 200 MB already in the note plus a 150 MB file is 350 MB, which
     * exceeds 300 MB, so the result is -1.
     */
    public static long canAttachFileSize(Context context, @NonNull AppAccountInfo appAccountInfo, Uri uri, long totalsize, boolean bRes) {
        long fileLength = FileUtils.retrieveFileSize(context, uri);

        // Size checks are skipped only in non-public builds with the test pref set
        if (Evernote.isPublicBuild() || !Pref.Test.EDITOR_DO_NOT_CHECK_SIZE.getValue()) {
            // 300 MB for non-pro users
            long maxLimit = appAccountInfo.isUserPro() ? appAccountInfo.getNoteSizeMax() : 314572800L;
            // The comparison is strict, so a total exactly equal to the limit is still accepted
            // here.
            if ((bRes ? maxLimit : appAccountInfo.getNoteSizeMax()) < totalsize + fileLength) {
                // 大小超标
                return -1;
            }

            // Only with bRes false: a file at or over the per-resource maximum shows a toast with
            // the formatted limit before returning.
            if (!bRes) {
                if (fileLength >= appAccountInfo.getResourceSizeMax()) {
                    ToastUtils.showToast(context.getString(R.string.single_resource_size_exceed, MemoryStatus.formatSize(appAccountInfo.getResourceSizeMax())));
                    return FileUtils.NOTE_RESOURCE_SIZE_EXCEED;
                }
            }
        }

        return fileLength;
    }

    // ********************* EXPORT *********************

    public static String exportAttachmentWithNotification(String resUrl, String rootFileFolder,
                                                          String fileNameInput, Context context) {
        // Opens the resource read-only, replaces reserved characters, and copies into
        // rootFileFolder (which must exist) through a NotifyOutputStream. Returns the cleaned name
        // on success and null on any exception. The name can differ from fileNameInput, so callers
        // build paths from the returned value.
        String fileName = fileNameInput;
        ContentResolver contentResolver = context.getContentResolver();
        FileInputStream in = null;
        NotifyOutputStream out = null;
        ParcelFileDescriptor fd = null;

        try {
            fd = contentResolver.openFileDescriptor(Uri.parse(resUrl), "r");

            // Each reserved character is replaced by '_' one at a time: "a/b:c.txt" becomes
            // "a_b_c.txt".
            for (int i = 0; i < RESERVED_CHARS.length(); i++) {
                if (fileName.contains(RESERVED_CHARS.subSequence(i, i + 1))) {
                    fileName = fileName.replace(RESERVED_CHARS.charAt(i), '_');
                }
            }

            File attachmentFile = new File(rootFileFolder, fileName);
            in = new FileInputStream(fd.getFileDescriptor());
            // createNewFile only creates an empty file when needed; the stream below opens with
            // append=false and overwrites any existing content.
            if (!attachmentFile.exists()) {
                attachmentFile.createNewFile();
            }
            out = new NotifyOutputStream(attachmentFile, false, resUrl, 2, context);

            byte[] buf = new byte[8192];
            for (int len; (len = in.read(buf)) >= 0; ) {
                if (len > 0) {
                    out.write(buf, 0, len);
                }
            }
            out.flush();
            return fileName;
        } catch (Exception e) {
            LOGGER.error("exportAttachmentWithNotification() error", e);
        } finally {
            if (out != null) {
                try {
                    // Synced before close, as in copyFile. The three resources close in reverse
                    // order of use, and their errors are ignored.
                    out.getFD().sync();
                    out.close();
                } catch (IOException e) {
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
            if (fd != null) {
                try {
                    fd.close();
                } catch (Exception e) {
                }
            }
        }
        return null;
    }


    /**
     * Writes through MediaStore instead of the file system; the row goes into Downloads on the
     * primary external volume, named after the cleaned fileName and tagged with mimeType.
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public static String exportAttachmentWithNotificationForAndroidR(String resUrl, String rootFileFolder,
                                                                            String fileNameInput, Context context, String mimeType) {
        // Returns the cleaned name, or null if any exception is thrown before the return.
        String fileName = fileNameInput;
        ContentResolver contentResolver = context.getContentResolver();
        FileInputStream in = null;

        ParcelFileDescriptor fd = null;

        OutputStream out = null;
        try {
            fd = contentResolver.openFileDescriptor(Uri.parse(resUrl), "r");

            for (int i = 0; i < RESERVED_CHARS.length(); i++) {
                if (fileName.contains(RESERVED_CHARS.subSequence(i, i + 1))) {
                    fileName = fileName.replace(RESERVED_CHARS.charAt(i), '_');
                }
            }

            Uri contentUri = MediaStore.Downloads.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
            // The row starts with IS_PENDING set to 1, so other apps do not see the entry while
            // the bytes are being written; it is cleared to 0 after the copy.
            values.put(MediaStore.MediaColumns.IS_PENDING, 1);
            values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);

            Uri contentInsert = contentResolver.insert(contentUri, values);
            if (contentInsert != null) {
                in = new FileInputStream(fd.getFileDescriptor());
                out = contentResolver.openOutputStream(contentInsert);
                if (out != null) {
                    byte[] buf = new byte[8192];
                    for (int len; (len = in.read(buf)) >= 0; ) {
                        if (len > 0) {
                            out.write(buf, 0, len);
                        }
                    }
                    out.flush();
                }
            }

            // Reuses the same ContentValues: after clearing it, only IS_PENDING is sent in the
            // update.
            values.clear();
            values.put(MediaStore.MediaColumns.IS_PENDING, 0);
            if (contentInsert != null) {
                contentResolver.update(contentInsert, values, null, null);
            }
            return fileName;
        } catch (Exception e) {
            e.printStackTrace();
            LOGGER.error("exportAttachmentWithNotification() error in android11", e);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
            if (fd != null) {
                try {
                    fd.close();
                } catch (Exception e) {
                }
            }
        }
        return null;
    }


    /**
     * Finds a filename and MIME type for the resource. Resources given as a file Uri use the last
     * path segment; any other resource string is queried with its trailing "/data" removed. Names
     * missing an extension receive one from the MIME type. A free revision name is chosen in
     * rootFileFolder, and the path is returned as rootFileFolder + "/" + the exported name, or
     * null on failure.
     */
    public static String exportResource(AppAccount account, Context context, String userName,
                                        String resourceGuid, boolean bLinkedResource,
                                        String rootFileFolder,
                                        boolean skipUnsupportedTypes) {
        String defaultFileName = null;
        String mime = null;
        String newResUrl = resourceGuid;

        Cursor c = null;
        try {
            // File Uris skip the query entirely, so mime stays null here and is filled in by
            // MimeUtil below.
            if (Utils.isFileUri(resourceGuid)) {
                Uri uri = Uri.parse(resourceGuid);
                defaultFileName = uri.getLastPathSegment();
            } else {
                if (resourceGuid.endsWith("/data")) {
                    // A trailing "/data" is not needed for the lookup below, so strip it here.
                    newResUrl = resourceGuid.substring(0, resourceGuid.length() - "/data".length());
                }
                if (bLinkedResource) {
                    Uri srcResUri = Uri.parse(newResUrl);
                    c = account.getQueryHelper().query(srcResUri, EXPORT_LINKED_RES_PROJECTION, null, null, null);
                } else {
                    Uri srcResUri = Uri.parse(newResUrl);
                    c = account.getQueryHelper().query(srcResUri, EXPORT_RES_PROJECTION, null, null, null);
                }
                if (c != null && c.moveToFirst()) {
                    if (bLinkedResource) {
                        defaultFileName = c.getString(EXPORT_LINKED_RES_FILENAME);
                        mime = c.getString(EXPORT_LINKED_RES_MIME);
                    } else {
                        defaultFileName = c.getString(EXPORT_RES_FILENAME);
                        mime = c.getString(EXPORT_RES_MIME);
                    }
                }
            }
        } catch (Exception e) {
        } finally {
            if (c != null) {
                c.close();
            }
        }

        // MimeUtil is used on the original resourceGuid, including any "/data" suffix, whenever
        // the query gave no MIME type.
        if (TextUtils.isEmpty(mime)) {
            mime = MimeUtil.mimeTypeForUri(Uri.parse(resourceGuid), context);
        }

        if (TextUtils.isEmpty(defaultFileName)) {
            // no filename saved; determine extension from mime type
            String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mime);
            // With mime "image/png", MimeTypeMap gives "png", so the name becomes the current
            // millisecond count plus ".png". Without a known extension, the count alone is used.
            defaultFileName = (extension == null) ? String.valueOf(System.currentTimeMillis()) : System.currentTimeMillis() + "." + extension;
        } else if (defaultFileName.lastIndexOf(".") == -1) {
            // no extension; determine extension from mime type
            String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(mime);
            // Only names with no dot get here. The endsWith check leaves "scanpng" unchanged for
            // mime "image/png", while "photo" with "jpg" becomes "photo.jpg".
            if (extension != null && !defaultFileName.endsWith(extension)) {
                defaultFileName += ("." + extension);
            }
        }

        if (defaultFileName != null) {
            // bBreakAtHoles is true, so the first gap in existing revisions is reused rather than
            // going past the largest.
            defaultFileName = getNextFileRevisionName(rootFileFolder, defaultFileName, true);
            // API 29 and above export through MediaStore
            String outputFileName;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                outputFileName = FileUtils.exportAttachmentWithNotification(resourceGuid,
                        rootFileFolder, defaultFileName, context);
            } else {
                outputFileName = FileUtils.exportAttachmentWithNotificationForAndroidR(resourceGuid,
                        rootFileFolder, defaultFileName, context, mime);
            }


            // A null result means the export threw, and null is passed on to the caller.
            if (null != outputFileName) {
                String fullPath = rootFileFolder + "/" + outputFileName;
                return (fullPath);
            }
        }
        return null;
    }

    /**
     * A missing file is created through saveToFile, whose IOException propagates. An existing file
     * is appended to with FileWriter in the default charset, and errors while appending are logged
     * and swallowed.
     */
    public static void appendToFile(String noteFullPath, String strText) throws IOException {
        File file = new File(noteFullPath);

        if (!file.exists()) {
            saveToFile(noteFullPath, strText);

            return;
        }

        FileWriter fileWritter = null;

        try {
            fileWritter = new FileWriter(file, true);
            fileWritter.write(strText);
            fileWritter.flush();
        } catch (Exception e) {
            LOGGER.error("appendToFile - exception thrown: ", e);
        } finally {
            if (fileWritter != null) {
                try {
                    fileWritter.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * @param fileName 文件名
     * @param context
     * @return
     */
    public static File saveBitmapAsFile(Context context, String fileName, Bitmap bitmap) {
        // Saves into the app's internal files directory; see the four-argument overload.
        return saveBitmapAsFile(false, context, fileName, bitmap);
    }


    /**
     * Returns null only for a null bitmap. Otherwise it returns the File even if writing failed.
     * PNG compression is lossless, so the quality value 100 has no effect, and an existing file of
     * the same name is overwritten.
     */
    public static File saveBitmapAsFile(boolean cache, Context context, String fileName, Bitmap bitmap) {
        if (bitmap == null) return null;

        File file = new File(cache ? context.getExternalCacheDir() : context.getFilesDir(), fileName);
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }


    /**
     * Parses the string as a Uri and delegates.
     */
    public static long retrieveFileSize(Context context, String strPathOrUri) {
        return retrieveFileSize(context, Uri.parse(strPathOrUri));
    }

    /**
     * First asks the provider for the length through an AssetFileDescriptor. If that throws, or
     * returns UNKNOWN_LENGTH (-1), the whole stream is read and the bytes counted. The result is
     * therefore never -1, and it is 0 when both ways fail.
     */
    public static long retrieveFileSize(Context context, Uri uri) {
        long fileLength = 0;
        AssetFileDescriptor afd = null;
        InputStream in = null;
        try {
            afd = context.getContentResolver().openAssetFileDescriptor(uri, "r");
            fileLength = afd.getLength();
        } catch (Exception e) {
            fileLength = -1;
        } finally {
            if (afd != null) {
                try {
                    afd.close();
                } catch (Exception e) {
                }
            }
        }

        // This fallback reads the whole content, so its cost grows with the file's size; it is
        // used only when no length is reported.
        if (fileLength == -1) {
            // It looks like the length cannot be queried.
            // Read the entire InputStream then.
            fileLength = 0;
            try {
                in = context.getContentResolver().openInputStream(uri);
                BufferedInputStream bin = new BufferedInputStream(in);
                byte[] buffer = new byte[8 * 1024];
                int len = 0;
                while (len != -1) {
                    len = bin.read(buffer, 0, buffer.length);
                    if (len > 0) {
                        fileLength += len;
                    }
                }
            } catch (Exception e) {
                LOGGER.error("Error=" + e.toString(), e);
                fileLength = 0;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception e) {
                    }
                }
            }
        }

        return fileLength;
    }

    /**
     * Uses only the descriptor length. It returns 0 when the Uri cannot be opened and passes on -1
     * when the provider reports an unknown length.
     */
    public static long getFileLength(Context context, Uri uri) {
        long fileLength = 0;

        AssetFileDescriptor fileDescriptor = null;
        try {
            fileDescriptor = context.getContentResolver().openAssetFileDescriptor(uri, "r");
            return fileDescriptor.getLength();
        } catch (Exception e) {

        } finally {
            if (fileDescriptor != null) {
                try {
                    fileDescriptor.close();
                } catch (IOException e) {

                }
            }
        }
        return fileLength;
    }


    /**
     * Returns the duration in milliseconds from MediaPlayer.getDuration, or 0 for an empty path or
     * an IOException during setup.
     */
    public static long getAudioFileVoiceTime(String audioPath) {
        if (audioPath == null || audioPath.isEmpty()) {
            return 0;
        }

        long musicTime = 0;
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            //设置播放音频
            mediaPlayer.setDataSource(audioPath);
            //初步准备播放音频
            mediaPlayer.prepare();
            //取得音频的总时长
            musicTime = mediaPlayer.getDuration();
        } catch (IOException e) {
            Logger.d("getAudioFileVoiceTime exception = " + e.getMessage());
        }

        // The player is stopped, reset and released on both paths, so no native player is left
        // open.
        mediaPlayer.stop();
        mediaPlayer.reset();
        mediaPlayer.release();
        return musicTime;
    }

    /**
     * Buffers the whole content in memory. It returns null for null arguments or any failure and
     * closes the stream in every case.
     */
    public static byte[] getBytesFromUri(Context context, Uri uri) {
        if (context == null || uri == null) {
            return null;
        }
        InputStream inputStream = null;
        try {
            inputStream = context.getContentResolver().openInputStream(uri);
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                byteStream.write(buffer, 0, len);
            }
            return byteStream.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            IoUtil.close(inputStream);
        }
    }

    /**
     * @param info
     * @param totalsize 当前笔记的大小
     * @param contains  selects which size limit applies
     * @return
     */
    public static boolean isArriveMax(@NonNull AppAccountInfo info, long totalsize, boolean contains) {
        // Returns true when totalsize has reached the limit, using >=, unlike the strict
        // comparison in canAttachFileSize. contains selects the non-pro cap rather than the
        // account's note maximum. In non-public builds a test preference can turn the check off.
        if (!Evernote.isPublicBuild()) {
            if (Pref.Test.EDITOR_DO_NOT_CHECK_SIZE.getValue()) {
                return false;
            }
        }
        // 300 MB for non-pro users
        long maxLimit = info.isUserPro() ? info.getNoteSizeMax() : 314572800L;

        // Example for a non-pro user with contains true: exactly 314572800 bytes already returns
        // true.
        return totalsize >= (contains ? maxLimit : info.getNoteSizeMax());
    }

    /**
     * Returns File.lastModified, in milliseconds, for the Uri's path: 0 when the file does not
     * exist, and -1 for a null Uri or when an exception is thrown, such as for a Uri with no path.
     */
    public static long getLastModifiedTimeStamp(Uri uri) {
        if (uri == null) return -1;

        long seconds = -1;
        try {
            File file = new File(uri.getPath());
            seconds = file.lastModified();

        } catch (Exception e) {
            LOGGER.error(e);
        }
        return seconds;
    }
}
