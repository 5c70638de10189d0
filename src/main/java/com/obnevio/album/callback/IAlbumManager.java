/*
 * Declares a loader started with a Context, whose result of folders and checked files is delivered
 * through the nested AlbumTaskCallback.
 */
package com.obnevio.album.callback;

import android.content.Context;

import com.obnevio.album.bean.AlbumFile;
import com.obnevio.album.bean.AlbumFolder;

import java.util.ArrayList;

/**
 * Loads the album's folders; the result goes to an AlbumTaskCallback.
 */
public interface IAlbumManager {

    void loadData(Context context);

    interface AlbumTaskCallback {
        void onLoadFinish(ArrayList<AlbumFolder> albumFolders, ArrayList<AlbumFile> checkedFiles);
    }
}
