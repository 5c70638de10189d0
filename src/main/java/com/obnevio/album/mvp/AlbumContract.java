/*
 * Pairs the album presenter, which loads media and handles preview, folder switching and
 * completion, with the view, which receives the loaded folders plus any already checked files.
 */
package com.obnevio.album.mvp;

import com.obnevio.album.bean.AlbumFile;
import com.obnevio.album.bean.AlbumFolder;

import java.util.ArrayList;

public interface AlbumContract {

    interface Presenter extends AlbumBasePresenter {

        void loadData();

        void previewItem(int position);

        void switchFolder();

        void complete();

        void detach();
    }

    interface View extends AlbumBaseView<Presenter> {

        void populateData(ArrayList<AlbumFolder> albumFolders, ArrayList<AlbumFile> checkedFile);

    }
}
