/*
 * Runs a media scan through MediaReadTask and forwards the resulting folders and checked files to
 * the callback given at construction, with GIF filtering decided by the constructor flag.
 */
package com.obnevio.album.mvp;

import android.content.Context;

import com.obnevio.album.bean.AlbumFile;
import com.obnevio.album.bean.AlbumFolder;
import com.obnevio.album.callback.IAlbumManager;
import com.obnevio.album.data.MediaReadTask;
import com.obnevio.album.data.MediaReader;

import java.util.ArrayList;

public class AlbumManager implements IAlbumManager, MediaReadTask.Callback {

    public IAlbumManager.AlbumTaskCallback mCallback;

    public MediaReadTask mMediaReadTask;

    public boolean mIgnoreGif;

    public AlbumManager(AlbumTaskCallback callback, boolean ignoreGif) {
        mCallback = callback;
        mIgnoreGif = ignoreGif;
    }

    @Override
    public void loadData(Context context) {
        // Only the GIF flag is configured; every other reader option is passed as null or false.
        MediaReader reader = new MediaReader(context, null, null, null, false, mIgnoreGif);
        mMediaReadTask = new MediaReadTask(0, null, reader, this);
        mMediaReadTask.execute();
    }

    @Override
    public void onScanCallback(ArrayList<AlbumFolder> albumFolders, ArrayList<AlbumFile> checkedFiles) {
        // With a null callback the scan results are simply dropped.
        if (mCallback != null) {
            mCallback.onLoadFinish(albumFolders, checkedFiles);
        }
    }
}
