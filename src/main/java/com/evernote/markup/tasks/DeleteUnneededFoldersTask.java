package com.evernote.markup.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.evernote.markup.filesystem.SkitchFileSystem;
import com.evernote.markup.injection.SkitchFileSystemFactory;
import com.evernote.markup.resources.EvernoteResourceInformation;

import java.io.File;
import java.io.IOException;
import java.util.UUID;

/**
 * Deletes the storage directories of the given resources, then any UUID-named folder in the Skitch
 * directory that has not been modified for a day.
 */
public class DeleteUnneededFoldersTask extends AsyncTask<EvernoteResourceInformation, Void, Void> {

    public SkitchFileSystem mFileSystem;
    public Context mContext;
    public long oneDayAgo;

    public DeleteUnneededFoldersTask(Context context) {
        mFileSystem = new SkitchFileSystemFactory(context).getFileSystem();
        mContext = context;
        // Fixed at construction, so the cutoff is a day before the task was created, not before it
        // ran.
        oneDayAgo = System.currentTimeMillis() - 86400000L; //24 hours ago in milliseconds
    }

    private void deleteAllOldFolders() throws IOException {
        if (mFileSystem == null) {
            return;
        }
        File skitchDir = mFileSystem.getSkitchDirectory();
        if (skitchDir == null || skitchDir.listFiles() == null) {
            return;
        }

        // only directories are cleaned up; loose files in the root folder are left alone
        for (File file : skitchDir.listFiles()) {
            if (file.isDirectory()) {
                try {
                    //directories should have valid UUIDs as names (this method throws exceptions)
                    if (file.lastModified() < oneDayAgo) {
                        // Checked only after the age test, so recent folders are kept whatever
                        // their name.
                        UUID.fromString(file.getName());
                        //if we still have it, we know it's a UUID with a last touch date that's old enough to delete
                        //so delete it
                        deleteFiles(file);
                    }
                } catch (IllegalArgumentException ex) {
                    //don't mess with non UUID stuff in here
                    continue;
                }
            }
        }
    }

    /**
     * Goes one level deep only. File.delete fails on a non-empty directory, so a folder holding
     * non-empty subfolders stays.
     */
    private void deleteFiles(File file) {
        if (file == null) {
            return;
        }
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (File f : files) {
                f.delete();
            }

            file.delete();
        } else {
            file.delete();
        }
    }

    @Override
    public Void doInBackground(EvernoteResourceInformation... params) {
        if (params == null) {
            return null;
        }

        // Null entries are skipped, and the sweep below runs even when no resources are passed.
        for (EvernoteResourceInformation info : params) {
            if (info == null) {
                continue;
            }
            File directory = info.getExternalStorageDirectory();
            if (directory != null) {
                deleteFiles(directory);
            }
        }

        try {
            deleteAllOldFolders();
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return null;
    }
}
