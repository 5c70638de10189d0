/*
 * Bridges the album view and AlbumManager: loadData asks the manager to scan media with the stored
 * context, and the manager reports back through onLoadFinish, which hands folders and checked
 * files to the view. detach clears the view, manager and context, so loadData has to be called
 * before detach and not after it.
 */
package com.obnevio.album.mvp;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;

import com.obnevio.album.bean.AlbumFile;
import com.obnevio.album.bean.AlbumFolder;
import com.obnevio.album.callback.IAlbumManager;

import java.util.ArrayList;

public class AlbumPresenter implements AlbumContract.Presenter, IAlbumManager.AlbumTaskCallback {

    public AlbumContract.View mView;

    public AlbumManager mManager;

    public Context mContext;

    public AlbumPresenter(Context context, AlbumContract.View view, boolean ignoreGif) {
        mContext = context;
        mView = view;
        // The presenter registers itself as the manager's callback, which is how scan results come
        // back into onLoadFinish.
        mManager = new AlbumManager(this, ignoreGif);
    }

    @Override
    public void detach() {
        // The manager, view and context references are all cleared.
        mManager = null;
        mView = null;
        mContext = null;
    }

    @Override
    public void loadData() {
        mManager.loadData(mContext);
    }

    @Override
    public void previewItem(int position) {

    }

    @Override
    public void switchFolder() {

    }

    @Override
    public void complete() {

    }

    @NonNull
    @Override
    public Lifecycle getLifecycle() {
        return null;
    }

    @Override
    public void onLoadFinish(ArrayList<AlbumFolder> albumFolders, ArrayList<AlbumFile> checkedFiles) {
        // A scan can finish after detach has cleared the view; its results are then discarded.
        if (mView == null) {
            return;
        }
        mView.populateData(albumFolders, checkedFiles);
    }
}
