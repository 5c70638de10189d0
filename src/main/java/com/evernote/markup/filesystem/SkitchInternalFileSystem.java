/*
 * Roots every path at a Skitch folder inside the app's private files directory, created on demand.
 * It reports no SD card and does not support random temporary files.
 */
package com.evernote.markup.filesystem;

import android.content.Context;

import java.io.File;
import java.io.IOException;

public class SkitchInternalFileSystem extends SkitchFileSystem {

    public Context mContext;

    public SkitchInternalFileSystem(Context context) {
        mContext = context;
    }

    @Override
    public File getRandomTemporaryFile() throws IOException {
        // Unchecked exception, so callers of getRandomTemporaryFile get no compile-time warning.
        throw new UnsupportedOperationException();
    }

    @Override
    public File getSkitchDirectory() throws IOException {
        File filesDir = mContext.getFilesDir();
        // A null files directory is turned into an IOException, so callers' existing IOException
        // handling covers it.
        if (filesDir == null) {
            throw new IOException("Couldnt create file");
        }

        File directory = new File(filesDir, "Skitch");
        if (!directory.isDirectory()) {
            directory.mkdirs();
        }

        return directory;
    }

    @Override
    public boolean isSDCard() {
        return false;
    }
}
