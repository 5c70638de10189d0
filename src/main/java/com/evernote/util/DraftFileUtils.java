/*
 * Wraps file operations on draft content in DraftManager's editing lock, so a draft is not edited
 * while its data is copied, saved, hashed or moved. Each method delegates to FileUtils and
 * releases any lock it took in a finally block. Copying takes the lock only for Evernote URIs that
 * come with a draft id.
 */
package com.evernote.util;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.note.composer.draft.DraftManager;
import com.evernote.ui.helper.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class DraftFileUtils {
    public static final Logger LOGGER = Logger.getLogger(DraftFileUtils.class);

    /**
     * Copy data from uri to a destination file.
     * @param draftId        null to copy without locking the draft
     */
    public static long copyFileUriWithDraftLock(Context context, String draftId, Uri source, File destination) throws FileNotFoundException {
        // Holds -1 until a copy returns a length.
        long outputLength = -1;
        // Opened before the try, so a FileNotFoundException here leaves nothing to close.
        ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(source, "r");
        try {
            // Only Evernote URIs with a draft id are locked; any other source is copied directly.
            if (Utils.isEvernoteUri(source) && draftId != null) {
                try {
                    // Lock editing on Evernote drafts while copying
                    DraftManager.getInstance().lockEditing(draftId);
                    outputLength = FileUtils.copyFile(new FileInputStream(pfd.getFileDescriptor()), destination);
                } finally {
                    try {
                        // Unlock errors are ignored so they cannot replace the copy's result or
                        // exception.
                        DraftManager.getInstance().unlockEditing(draftId);
                    } catch (IOException e) {
                        // ignore
                    }
                }
            } else {
                outputLength = FileUtils.copyFile(new FileInputStream(pfd.getFileDescriptor()), destination);
            }
        } finally {
            try {
                // Once opened, the descriptor is closed on every path, and close failures are
                // swallowed.
                pfd.close();
            } catch (IOException e) {

            }
        }

        return outputLength;
    }

    public static void saveToFile(String id, String destination, String value) throws IOException {
        // getBytes uses the platform default charset, which is UTF-8 on Android.
        saveToFile(id, destination, value.getBytes());
    }

    public static void saveToFile(String id, String destination, byte[] value) throws IOException {
        try {
            DraftManager.getInstance().lockEditing(id);
            FileUtils.saveToFile(destination, value);
        } finally {
            // Unlike the other methods, an IOException from unlockEditing here reaches the caller.
            DraftManager.getInstance().unlockEditing(id);
        }
    }
    public static byte[] getMD5(String id, Context context, Uri uri) {
        try {
            DraftManager.getInstance().lockEditing(id);
            // Returns null when locking or hashing throws IOException.
            return FileUtils.getMD5(context, uri);
        } catch (IOException e) {
            LOGGER.error("Unable to open uri: " + uri, e);
        } finally {
            try {
                DraftManager.getInstance().unlockEditing(id);
            } catch (IOException e) {
                // ignore
            }
        }
        return null;
    }

    public static boolean moveFile(String id, File file, String destPath) throws IOException {
        // A null destination fails before the lock is taken.
        if (destPath == null) {
            throw new IOException("Null destination path!");
        }
        try {
            DraftManager.getInstance().lockEditing(id);
            File destFile = new File(destPath);
            return FileUtils.moveFile(file, destFile);
        } finally {
            try {
                DraftManager.getInstance().unlockEditing(id);
            } catch (IOException e) {
                // ignore
            }
        }
    }
}
