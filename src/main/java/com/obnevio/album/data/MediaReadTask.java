/*
 * Runs MediaReader.getAllImage in doInBackground, then matches the caller's checked files against
 * the first folder of the result and marks the matches. onPostExecute hands the folders and the
 * matched files to the Callback, so the callback runs on the main thread. The task keeps no state
 * besides its constructor arguments, and as an AsyncTask each instance can run once.
 */
package com.obnevio.album.data;

import android.os.AsyncTask;

import com.obnevio.album.bean.AlbumFile;
import com.obnevio.album.bean.AlbumFolder;

import java.util.ArrayList;

/**
 * Scans the media store off the main thread and hands the folders, and the given checked files
 * that still exist, to the callback on the main thread.
 */
public class MediaReadTask extends AsyncTask<Void, Void, MediaReadTask.ResultWrapper> {

    public interface Callback {
        void onScanCallback(ArrayList<AlbumFolder> albumFolders, ArrayList<AlbumFile> checkedFiles);
    }

    public static class ResultWrapper {
        public ArrayList<AlbumFolder> mAlbumFolders;
        public ArrayList<AlbumFile> mCheckedFiles;
    }

    /**
     * One of Album.FUNCTION_CHOICE_*; this reader scans images only.
     */
    public final int mFunction;
    public final ArrayList<AlbumFile> mCheckedFiles;
    public final MediaReader mMediaReader;
    public final Callback mCallback;

    public MediaReadTask(int function, ArrayList<AlbumFile> checkedFiles, MediaReader mediaReader, Callback callback) {
        mFunction = function;
        mCheckedFiles = checkedFiles;
        mMediaReader = mediaReader;
        mCallback = callback;
    }

    @Override
    protected ResultWrapper doInBackground(Void... params) {
        ArrayList<AlbumFolder> albumFolders = mMediaReader.getAllImage();
        ArrayList<AlbumFile> checkedFiles = new ArrayList<>();
        if (mCheckedFiles != null && !mCheckedFiles.isEmpty() && !albumFolders.isEmpty()) {
            // Only the first folder is searched, because MediaReader puts every accepted image
            // there. contains relies on AlbumFile's equals. The kept objects are the freshly read
            // ones in scan order, and bucket folders share them, so the check shows there too.
            // Given files no longer found are dropped, and a null or empty checked list gives an
            // empty list, never null.
            for (AlbumFile file : albumFolders.get(0).getAlbumFiles()) {
                if (mCheckedFiles.contains(file)) {
                    file.setChecked(true);
                    checkedFiles.add(file);
                }
            }
        }
        ResultWrapper wrapper = new ResultWrapper();
        wrapper.mAlbumFolders = albumFolders;
        wrapper.mCheckedFiles = checkedFiles;
        return wrapper;
    }

    @Override
    protected void onPostExecute(ResultWrapper wrapper) {
        mCallback.onScanCallback(wrapper.mAlbumFolders, wrapper.mCheckedFiles);
    }
}
